/*
 * Binds NoorViewModel.setOverlayFontSize as a (Float) -> Unit, and the size is forwarded
 * unchanged, so any range checks rest with the view model method.
 */
package com.example

import com.example.ui.viewmodel.NoorViewModel

internal class SetOverlayFontSizeRef(
    private val viewModel: NoorViewModel,
) : Function1<Float, Unit> {
    override operator fun invoke(fontSize: Float) {
        viewModel.setOverlayFontSize(fontSize)
    }
}
