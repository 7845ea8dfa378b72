/*
 * Wraps NoorViewModel.setLocationDeniedFeedback as a bound () -> Unit, and each invoke casts the
 * receiver to NoorViewModel and calls through with no arguments.
 */
package com.example

import com.example.ui.viewmodel.NoorViewModel

internal class SetLocationDeniedFeedbackRef(
    private val receiver: Any,
) : Function0<Unit> {
    override operator fun invoke() {
        (receiver as NoorViewModel).setLocationDeniedFeedback()
    }
}
