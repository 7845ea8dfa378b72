/*
 * Wraps NoorViewModel.stopLiveOverlay as a bound () -> Unit whose invoke forwards to the receiver
 * supplied at construction.
 */
package com.example

import com.example.ui.viewmodel.NoorViewModel
import kotlin.jvm.internal.FunctionReferenceImpl

internal class StopLiveOverlayRef(
    receiver: Any,
) : FunctionReferenceImpl(
    0,
    receiver,
    NoorViewModel::class.java,
    "stopLiveOverlay",
    "stopLiveOverlay()V",
    0,
), Function0<Unit> {
    override operator fun invoke() {
        (receiver as NoorViewModel).stopLiveOverlay()
    }
}
