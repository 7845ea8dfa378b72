/*
 * Wraps NoorViewModel.scheduleSunnahFastingReminder as a bound no-argument function, and every
 * invoke calls that method on the receiver supplied at construction.
 */
package com.example

import com.example.ui.viewmodel.NoorViewModel

internal class ScheduleSunnahFastingReminderRef(
    private val viewModel: NoorViewModel,
) : Function0<Unit> {
    override operator fun invoke() {
        viewModel.scheduleSunnahFastingReminder()
    }
}
