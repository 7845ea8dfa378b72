/*
 * Holds the reminder settings screen's actions. Each public method starts a coroutine in
 * viewModelScope and hands a pure transform of the current ReminderSettingsState to
 * prefsManager.updateReminderSettings. It then passes the settings that call returns to
 * rescheduleRemindersInternal. The stored settings are the only shared state: no method reads them
 * on its own, and no method needs another to be called first.
 */
package com.example.ui.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.example.data.local.PreferencesManager
import com.example.domain.model.CustomPushReminder
import com.example.domain.model.PrayerKey
import com.example.domain.model.PrayerReminderOffset
import com.example.domain.model.ReminderKind
import com.example.domain.model.ReminderSettingsState
import kotlinx.coroutines.launch

class NoorViewModel(application: Application) : AndroidViewModel(application) {
    /**
     * The application context lives as long as the process, so the PreferencesManager built from
     * it is not tied to any activity.
     */
    private val context = application.applicationContext

    private val prefsManager = PreferencesManager(context)

    // Manual reminder times
    fun setCustomReminder(kind: ReminderKind, enabled: Boolean, hour24: Int, minute: Int, customMessage: String?) {
        // Enabled, hour and minute are always overwritten, with no range check on hour24 or
        // minute. A null customMessage keeps the stored message, while a non-null one is trimmed
        // and stored, so "   " becomes an empty message.
        viewModelScope.launch {
            val newSettings = prefsManager.updateReminderSettings { current ->
                when (kind) {
                    // Each branch changes only the four fields of its own kind. For example,
                    // MORNING_ADHKAR with 6, 15 and " Read " stores morning 06:15 with the message
                    // "Read" and leaves the other kinds unchanged.
                    ReminderKind.CUSTOM_PRAYER -> current.copy(
                        customPrayerEnabled = enabled,
                        customPrayerHour = hour24,
                        customPrayerMinute = minute,
                        customPrayerMessage = customMessage?.trim() ?: current.customPrayerMessage
                    )
                    ReminderKind.MORNING_ADHKAR -> current.copy(
                        morningAdhkarEnabled = enabled,
                        morningAdhkarHour = hour24,
                        morningAdhkarMinute = minute,
                        morningAdhkarMessage = customMessage?.trim() ?: current.morningAdhkarMessage
                    )
                    ReminderKind.EVENING_ADHKAR -> current.copy(
                        eveningAdhkarEnabled = enabled,
                        eveningAdhkarHour = hour24,
                        eveningAdhkarMinute = minute,
                        eveningAdhkarMessage = customMessage?.trim() ?: current.eveningAdhkarMessage
                    )
                    ReminderKind.DAILY_WIRD -> current.copy(
                        dailyWirdEnabled = enabled,
                        dailyWirdHour = hour24,
                        dailyWirdMinute = minute,
                        dailyWirdMessage = customMessage?.trim() ?: current.dailyWirdMessage
                    )
                }
            }
            // Rescheduling uses the value returned by the update, so the schedule follows exactly
            // what was just written.
            rescheduleRemindersInternal(newSettings)
        }
    }

    // ── Custom push reminders ──
    fun upsertCustomPushReminder(reminder: CustomPushReminder) {
        viewModelScope.launch {
            val newSettings = prefsManager.updateReminderSettings { current ->
                val updated = current.customPushReminders.toMutableList()
                // Entries are matched by id. A match is replaced in place, which keeps its
                // position in the list, and a new id is appended. If ids repeat, only the first
                // match is replaced.
                val idx = updated.indexOfFirst { it.id == reminder.id }
                if (idx >= 0) updated[idx] = reminder else updated.add(reminder)
                current.copy(customPushReminders = updated)
            }
            rescheduleRemindersInternal(newSettings)
        }
    }

    fun toggleCustomPushReminder(id: String) {
        viewModelScope.launch {
            val newSettings = prefsManager.updateReminderSettings { current ->
                val updated = current.customPushReminders.map { if (it.id == id) it.copy(enabled = !it.enabled) else it }
                current.copy(customPushReminders = updated)
            }
            rescheduleRemindersInternal(newSettings)
        }
    }

    fun deleteCustomPushReminder(id: String) {
        viewModelScope.launch {
            val newSettings = prefsManager.updateReminderSettings { current ->
                val updated = current.customPushReminders.filter { it.id != id }
                current.copy(customPushReminders = updated)
            }
            rescheduleRemindersInternal(newSettings)
        }
    }

    // ── Sunnah fasting reminder ──
    fun scheduleSunnahFastingReminder() {
        // The fixed id sends repeated calls through the upsert onto the same entry. Each call
        // therefore re-enables that entry and resets its time to 20:30 instead of adding a
        // duplicate.
        upsertCustomPushReminder(
            CustomPushReminder(
                id = "sunnah_fasting_evening",
                title = "تذكير صيام السنّة والأيام البيض",
                message = "تذكّر نية الصيام إن صادف غداً الأيام البيض أو الإثنين والخميس — تسحروا فإن في السحور بركة.",
                hour = 20,
                minute = 30,
                enabled = true,
                hijriBasis = "lunar"
            )
        )
    }

    // ── Automatic prayer reminders ──
    fun toggleAutoPrayerReminder(key: PrayerKey) {
        viewModelScope.launch {
            val newSettings = prefsManager.updateReminderSettings { current ->
                val updated = if (current.enabledAutoPrayers.contains(key)) {
                    current.enabledAutoPrayers - key
                } else {
                    current.enabledAutoPrayers + key
                }
                current.copy(enabledAutoPrayers = updated)
            }
            rescheduleRemindersInternal(newSettings)
        }
    }

    fun setPrayerReminderOffset(offset: PrayerReminderOffset) {
        viewModelScope.launch {
            // Only the offset changes, yet all reminders are rescheduled from the returned
            // settings.
            val newSettings = prefsManager.updateReminderSettings { current ->
                current.copy(prayerReminderOffset = offset)
            }
            rescheduleRemindersInternal(newSettings)
        }
    }

}
