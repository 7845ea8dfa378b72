/*
 * Another bound () -> Unit over NoorViewModel.toggleAmbientMute, carrying the same name and
 * signature metadata as ToggleAmbientMuteRef, and invoke forwards to the receiver.
 */
package com.example

import com.example.ui.viewmodel.NoorViewModel
import kotlin.jvm.internal.FunctionReferenceImpl

internal class AmbientMuteToggleRef(
    receiver: Any,
) : FunctionReferenceImpl(
    0,
    receiver,
    NoorViewModel::class.java,
    "toggleAmbientMute",
    "toggleAmbientMute()V",
    0,
), Function0<Any?> {
    override operator fun invoke() {
        (receiver as NoorViewModel).toggleAmbientMute()
    }
}
