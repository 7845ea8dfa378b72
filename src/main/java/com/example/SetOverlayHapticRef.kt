/*
 * Binds NoorViewModel.setOverlayHaptic as a (Boolean) -> Unit, and the Z in its (Z)V signature is
 * the JVM code for that boolean parameter.
 */
package com.example

import com.example.ui.viewmodel.NoorViewModel
import kotlin.jvm.internal.FunctionReferenceImpl

internal class SetOverlayHapticRef(
    receiver: Any,
) : FunctionReferenceImpl(
    1,
    receiver,
    NoorViewModel::class.java,
    "setOverlayHaptic",
    "setOverlayHaptic(Z)V",
    0,
), Function1<Boolean, Unit> {
    override operator fun invoke(enabled: Boolean) {
        (receiver as NoorViewModel).setOverlayHaptic(enabled)
    }
}
