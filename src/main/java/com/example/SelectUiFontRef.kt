package com.example

import com.example.ui.viewmodel.NoorViewModel

internal class SelectUiFontRef(private val viewModel: NoorViewModel) : (String) -> Unit {
    override fun invoke(font: String) = viewModel.selectUiFont(font)
}
