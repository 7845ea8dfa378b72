/*
 * Wraps NoorViewModel.scheduleSunnahFastingReminder as a bound no-argument function, and every
 * invoke calls that method on the receiver supplied at construction.
 */
package com.example

import com.example.ui.viewmodel.NoorViewModel
import kotlin.jvm.internal.FunctionReferenceImpl

internal class ScheduleSunnahFastingReminderRef(
    receiver: Any,
) : FunctionReferenceImpl(
    0,
    receiver,
    NoorViewModel::class.java,
    "scheduleSunnahFastingReminder",
    "scheduleSunnahFastingReminder()V",
    0,
), Function0<Unit> {
    override operator fun invoke() {
        (receiver as NoorViewModel).scheduleSunnahFastingReminder()
    }
}
