/*
 * A no-argument callable whose every invocation calls NoorViewModel.stopLiveOverlay.
 */
package com.example

import com.example.ui.viewmodel.NoorViewModel

private class StopLiveOverlay(
    private val viewModel: NoorViewModel,
) : () -> Unit {
    override fun invoke() {
        viewModel.stopLiveOverlay()
    }
}
