/*
 * Wraps NoorViewModel.launchLiveOverlayTest as a bound no-argument function, and invoke casts the
 * receiver and calls the method with nothing passed.
 */
package com.example

import com.example.ui.viewmodel.NoorViewModel
import kotlin.jvm.internal.FunctionReferenceImpl

internal class LaunchLiveOverlayTestRef(
    receiver: Any,
) : FunctionReferenceImpl(
    0,
    receiver,
    NoorViewModel::class.java,
    "launchLiveOverlayTest",
    "launchLiveOverlayTest()V",
    0,
), Function0<Unit> {
    override operator fun invoke() {
        (receiver as NoorViewModel).launchLiveOverlayTest()
    }
}
