/*
 * Wraps NoorViewModel.setLocationDeniedFeedback as a bound () -> Unit, and each invoke casts the
 * receiver to NoorViewModel and calls through with no arguments.
 */
package com.example

import com.example.ui.viewmodel.NoorViewModel
import kotlin.jvm.internal.FunctionReferenceImpl

internal class SetLocationDeniedFeedbackRef(
    receiver: Any,
) : FunctionReferenceImpl(
    0,
    receiver,
    NoorViewModel::class.java,
    "setLocationDeniedFeedback",
    "setLocationDeniedFeedback()V",
    0,
), Function0<Unit> {
    override operator fun invoke() {
        (receiver as NoorViewModel).setLocationDeniedFeedback()
    }
}
