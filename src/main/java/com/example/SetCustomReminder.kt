/*
 * Exposes NoorViewModel.setCustomReminder as a five-argument function type, so a reminder setting
 * can be passed around as one value.
 */
package com.example

import com.example.domain.model.ReminderKind
import com.example.ui.viewmodel.NoorViewModel

/** Reminder persistence handlers. */
private class SetCustomReminder(
    private val viewModel: NoorViewModel,
) : (ReminderKind, Boolean, Int, Int, String?) -> Unit {
    override fun invoke(
        kind: ReminderKind,
        enabled: Boolean,
        prayerOffsetMinutes: Int,
        fixedMinute: Int,
        customMessage: String?,
    ) {
        // The arguments keep their declared order, and a null customMessage is forwarded as null,
        // not replaced.
        viewModel.setCustomReminder(kind, enabled, prayerOffsetMinutes, fixedMinute, customMessage)
    }
}
