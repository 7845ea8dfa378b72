/*
 * Exposes NoorViewModel.stopCompass as a bound () -> Unit, and the zero arity given to
 * FunctionReferenceImpl matches its ()V signature.
 */
package com.example

import com.example.ui.viewmodel.NoorViewModel
import kotlin.jvm.internal.FunctionReferenceImpl

internal class StopCompassRef(
    receiver: Any,
) : FunctionReferenceImpl(
    0,
    receiver,
    NoorViewModel::class.java,
    "stopCompass",
    "stopCompass()V",
    0,
), Function0<Unit> {
    override operator fun invoke() {
        (receiver as NoorViewModel).stopCompass()
    }
}
