/*
 * Binds NoorViewModel.setOverlayRepeatInterval as an (Int) -> Unit, forwarding the interval
 * unchanged to the receiver's method, with arity 1 matching its (I)V signature.
 */
package com.example

import com.example.ui.viewmodel.NoorViewModel
import kotlin.jvm.internal.FunctionReferenceImpl

internal class SetOverlayRepeatIntervalRef(
    receiver: Any,
) : FunctionReferenceImpl(
    1,
    receiver,
    NoorViewModel::class.java,
    "setOverlayRepeatInterval",
    "setOverlayRepeatInterval(I)V",
    0,
), Function1<Int, Unit> {
    override operator fun invoke(interval: Int) {
        (receiver as NoorViewModel).setOverlayRepeatInterval(interval)
    }
}
