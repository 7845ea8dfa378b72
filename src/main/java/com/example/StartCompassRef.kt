/*
 * Exposes NoorViewModel.startCompass as a bound no-argument function whose invoke forwards to the
 * receiver given at construction.
 */
package com.example

import com.example.ui.viewmodel.NoorViewModel
import kotlin.jvm.internal.FunctionReferenceImpl

internal class StartCompassRef(
    receiver: Any,
) : FunctionReferenceImpl(
    0,
    receiver,
    NoorViewModel::class.java,
    "startCompass",
    "startCompass()V",
    0,
), Function0<Unit> {
    override operator fun invoke() {
        (receiver as NoorViewModel).startCompass()
    }
}
