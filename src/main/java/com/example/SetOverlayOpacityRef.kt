/*
 * Binds NoorViewModel.setOverlayOpacity as a (Float) -> Unit, and the opacity is forwarded without
 * clamping or conversion.
 */
package com.example

import com.example.ui.viewmodel.NoorViewModel

internal class SetOverlayOpacityRef(
    private val viewModel: NoorViewModel,
) : Function1<Float, Unit> {
    override operator fun invoke(opacity: Float) {
        viewModel.setOverlayOpacity(opacity)
    }
}
