/*
 * Saves one custom push reminder by cleaning its texts, upserting it by id into the stored
 * reminder settings, and rescheduling all reminders from the settings that update returns.
 * Whitespace-only texts count as blank because trimming runs before the empty check.
 */
package com.example.ui.viewmodel

import com.example.domain.model.CustomPushReminder
import com.example.domain.model.ReminderSettingsState

internal class UpsertCustomPushReminderAction(
    private val viewModel: NoorViewModel,
    private val reminder: CustomPushReminder,
) {
    suspend operator fun invoke() {
        // Blank texts fall back to defaults; lengths are capped.
        val sanitized = reminder.copy(
            titleArabic = reminder.titleArabic.trim()
                .ifEmpty { "\u062a\u0630\u0643\u064a\u0631 \u0646\u064f\u0648\u0631 \u0627\u0644\u0623\u064e\u0628\u064e\u062f" }
                .take(80),
            bodyArabic = reminder.bodyArabic.trim()
                .ifEmpty { "\u0623\u0644\u0627 \u0628\u0630\u0643\u0631 \u0627\u0644\u0644\u0647 \u062a\u0637\u0645\u0626\u0646 \u0627\u0644\u0642\u0644\u0648\u0628." }
                .take(240),
        )
        // The upsert runs on the current settings inside updateReminderSettings, and the state it
        // hands back is what drives rescheduling.
        val state = viewModel.prefsManager.updateReminderSettings { current -> upsert(sanitized, current) }
        viewModel.rescheduleRemindersInternal(state)
    }

    private fun upsert(reminder: CustomPushReminder, state: ReminderSettingsState): ReminderSettingsState {
        // A matching id is replaced in place, keeping its position; a new id added to 50 existing
        // entries is cut off by take(50), leaving the list unchanged.
        val list = if (state.customPushReminders.any { it.id == reminder.id }) {
            // Replace the existing reminder with the same id.
            state.customPushReminders.map { if (it.id == reminder.id) reminder else it }
        } else {
            // Append, keeping at most 50 reminders.
            (state.customPushReminders + reminder).take(50)
        }
        return state.copy(customPushReminders = list)
    }
}
