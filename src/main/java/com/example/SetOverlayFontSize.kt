/*
 * Adapts NoorViewModel.setOverlayFontSize to a (Float) -> Unit, and the float reaches the view
 * model unchanged and unchecked.
 */
package com.example

import com.example.ui.viewmodel.NoorViewModel

private class SetOverlayFontSize(
    private val viewModel: NoorViewModel,
) : (Float) -> Unit {
    override fun invoke(fontSize: Float) {
        viewModel.setOverlayFontSize(fontSize)
    }
}
