/*
 * Binds NoorViewModel.setOverlayFontSize as a (Float) -> Unit, and the size is forwarded
 * unchanged, so any range checks rest with the view model method.
 */
package com.example

import com.example.ui.viewmodel.NoorViewModel
import kotlin.jvm.internal.FunctionReferenceImpl

internal class SetOverlayFontSizeRef(
    receiver: Any,
) : FunctionReferenceImpl(
    1,
    receiver,
    NoorViewModel::class.java,
    "setOverlayFontSize",
    "setOverlayFontSize(F)V",
    0,
), Function1<Float, Unit> {
    override operator fun invoke(fontSize: Float) {
        (receiver as NoorViewModel).setOverlayFontSize(fontSize)
    }
}
