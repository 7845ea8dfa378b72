/*
 * Wraps NoorViewModel.setLocationDeniedFeedback as a bound () -> Unit, and each invoke calls
 * through to the stored view model with no arguments.
 */
package com.example

import com.example.ui.viewmodel.NoorViewModel

internal class SetLocationDeniedFeedbackRef(
    private val viewModel: NoorViewModel,
) : Function0<Unit> {
    override operator fun invoke() {
        viewModel.setLocationDeniedFeedback()
    }
}
