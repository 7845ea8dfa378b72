/*
 * Binds NoorViewModel.setOverlayDuration as an (Int) -> Unit, and the duration passes straight
 * through, as described by the (I)V signature and arity 1.
 */
package com.example

import com.example.ui.viewmodel.NoorViewModel
import kotlin.jvm.internal.FunctionReferenceImpl

internal class SetOverlayDurationRef(
    receiver: Any,
) : FunctionReferenceImpl(
    1,
    receiver,
    NoorViewModel::class.java,
    "setOverlayDuration",
    "setOverlayDuration(I)V",
    0,
), Function1<Int, Unit> {
    override operator fun invoke(duration: Int) {
        (receiver as NoorViewModel).setOverlayDuration(duration)
    }
}
