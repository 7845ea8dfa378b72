/*
 * Wraps NoorViewModel.launchLiveOverlayTest as a bound no-argument function, and invoke calls the
 * method on the stored view model with nothing passed.
 */
package com.example

import com.example.ui.viewmodel.NoorViewModel

internal class LaunchLiveOverlayTestRef(
    private val viewModel: NoorViewModel,
) : Function0<Unit> {
    override operator fun invoke() {
        viewModel.launchLiveOverlayTest()
    }
}
