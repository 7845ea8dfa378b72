package com.example

import com.example.ui.viewmodel.NoorViewModel

internal class ToggleQuranReadingModeRef2(private val viewModel: NoorViewModel) : () -> Unit {
    override fun invoke() = viewModel.toggleQuranReadingMode()
}
