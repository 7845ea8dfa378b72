/*
 * Wraps NoorViewModel.stopLiveOverlay as a bound () -> Unit whose invoke forwards to the receiver
 * supplied at construction.
 */
package com.example

import com.example.ui.viewmodel.NoorViewModel

internal class StopLiveOverlayRef(
    private val viewModel: NoorViewModel,
) : Function0<Unit> {
    override operator fun invoke() {
        viewModel.stopLiveOverlay()
    }
}
