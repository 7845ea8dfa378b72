/*
 * Binds NoorViewModel.selectOverlayStyle as an (Int) -> Unit, so the style is chosen by an Int
 * forwarded unchanged to the receiver's method.
 */
package com.example

import com.example.ui.viewmodel.NoorViewModel
import kotlin.jvm.internal.FunctionReferenceImpl

internal class SelectOverlayStyleRef(
    receiver: Any,
) : FunctionReferenceImpl(
    1,
    receiver,
    NoorViewModel::class.java,
    "selectOverlayStyle",
    "selectOverlayStyle(I)V",
    0,
), Function1<Int, Unit> {
    override operator fun invoke(style: Int) {
        (receiver as NoorViewModel).selectOverlayStyle(style)
    }
}
