/*
 * Adapts NoorViewModel.setOverlayOpacity to a (Float) -> Unit callable, and each call passes the
 * opacity straight through.
 */
package com.example

import com.example.ui.viewmodel.NoorViewModel

private class SetOverlayOpacity(
    private val viewModel: NoorViewModel,
) : (Float) -> Unit {
    override fun invoke(opacity: Float) {
        viewModel.setOverlayOpacity(opacity)
    }
}
