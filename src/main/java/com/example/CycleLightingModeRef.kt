package com.example

import com.example.ui.viewmodel.NoorViewModel

internal class CycleLightingModeRef(private val viewModel: NoorViewModel) : () -> Unit {
    override fun invoke() = viewModel.cycleLightingMode()
}
