/*
 * Binds NoorViewModel.setOverlayOpacity as a (Float) -> Unit, and the opacity is forwarded without
 * clamping or conversion, matching the (F)V signature.
 */
package com.example

import com.example.ui.viewmodel.NoorViewModel
import kotlin.jvm.internal.FunctionReferenceImpl

internal class SetOverlayOpacityRef(
    receiver: Any,
) : FunctionReferenceImpl(
    1,
    receiver,
    NoorViewModel::class.java,
    "setOverlayOpacity",
    "setOverlayOpacity(F)V",
    0,
), Function1<Float, Unit> {
    override operator fun invoke(opacity: Float) {
        (receiver as NoorViewModel).setOverlayOpacity(opacity)
    }
}
