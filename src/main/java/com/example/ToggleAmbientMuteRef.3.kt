/*
 * Wraps NoorViewModel.toggleAmbientMute as a bound () -> Unit. The receiver is stored as Any and
 * cast on every call, so it must be a NoorViewModel or invoke throws.
 */
package com.example

import com.example.ui.viewmodel.NoorViewModel
import kotlin.jvm.internal.FunctionReferenceImpl

internal class ToggleAmbientMuteRef3(
    receiver: Any,
) : FunctionReferenceImpl(
    0,
    receiver,
    NoorViewModel::class.java,
    "toggleAmbientMute",
    "toggleAmbientMute()V",
    0,
), Function0<Unit> {
    override operator fun invoke() {
        (receiver as NoorViewModel).toggleAmbientMute()
    }
}
