package com.example

import com.example.ui.viewmodel.NoorViewModel

internal class AdjustQuranFontSizeRef2(private val viewModel: NoorViewModel) : (Float) -> Unit {
    override fun invoke(size: Float) = viewModel.adjustQuranFontSize(size)
}
