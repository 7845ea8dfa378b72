package com.example

import com.example.ui.viewmodel.NoorViewModel

internal class ToggleQuranSepiaModeRef(private val viewModel: NoorViewModel) : () -> Unit {
    override fun invoke() = viewModel.toggleQuranSepiaMode()
}
