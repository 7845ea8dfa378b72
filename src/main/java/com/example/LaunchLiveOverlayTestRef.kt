/*
 * Wraps NoorViewModel.launchLiveOverlayTest as a bound no-argument function, and invoke casts the
 * receiver and calls the method with nothing passed.
 */
package com.example

import com.example.ui.viewmodel.NoorViewModel

internal class LaunchLiveOverlayTestRef(
    private val receiver: Any,
) : Function0<Unit> {
    override operator fun invoke() {
        (receiver as NoorViewModel).launchLiveOverlayTest()
    }
}
