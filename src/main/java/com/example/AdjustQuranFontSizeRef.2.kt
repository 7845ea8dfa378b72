/*
 * Passes a Float delta straight to the view model's adjustQuranFontSize each time it is invoked.
 */
package com.example

import com.example.ui.viewmodel.NoorViewModel

internal class AdjustQuranFontSizeRef(
    private val viewModel: NoorViewModel
) : (Float) -> Unit {
    override fun invoke(delta: Float) {
        viewModel.adjustQuranFontSize(delta)
    }
}
