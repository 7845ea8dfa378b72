/*
 * Wraps NoorViewModel.toggleQuranSepiaMode as a no-argument function bound to one receiver, so it
 * can be passed wherever a () -> Unit is expected.
 */
package com.example

import com.example.ui.viewmodel.NoorViewModel
import kotlin.jvm.internal.FunctionReferenceImpl

internal class ToggleQuranSepiaModeRef2(
    receiver: Any,
) : FunctionReferenceImpl(
    0,
    receiver,
    NoorViewModel::class.java,
    "toggleQuranSepiaMode",
    "toggleQuranSepiaMode()V",
    0,
), Function0<Unit> {
    override operator fun invoke() {
        (receiver as NoorViewModel).toggleQuranSepiaMode()
    }
}
