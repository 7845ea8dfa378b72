/*
 * Overwrites every reminder setting in the snapshot from one ReminderSettingsState, so each call
 * replaces the whole reminder configuration rather than merging into it. Messages are cut to 240
 * characters, hours and minutes are stored unchecked, and enums are saved by name.
 */
package com.example.data.local

import androidx.datastore.preferences.core.MutablePreferences

import com.example.data.local.PreferencesManager.Keys
import com.example.domain.model.ReminderSettingsState

internal suspend fun updateReminderSettings(
    preferences: MutablePreferences,
    updated: ReminderSettingsState
) {
    preferences[Keys.REM_CUSTOM_PRAYER_ENABLED] = updated.customPrayerEnabled
    preferences[Keys.REM_CUSTOM_PRAYER_HOUR] = updated.customPrayerHour
    preferences[Keys.REM_CUSTOM_PRAYER_MIN] = updated.customPrayerMinute
    // take(240) keeps the first 240 characters, and shorter or empty messages pass through
    // unchanged.
    preferences[Keys.REM_CUSTOM_PRAYER_MSG] = updated.customPrayerMessage.take(240)
    preferences[Keys.REM_MORNING_ENABLED] = updated.morningAdhkarEnabled
    preferences[Keys.REM_MORNING_HOUR] = updated.morningAdhkarHour
    preferences[Keys.REM_MORNING_MIN] = updated.morningAdhkarMinute
    preferences[Keys.REM_MORNING_MSG] = updated.morningAdhkarMessage.take(240)
    preferences[Keys.REM_EVENING_ENABLED] = updated.eveningAdhkarEnabled
    preferences[Keys.REM_EVENING_HOUR] = updated.eveningAdhkarHour
    preferences[Keys.REM_EVENING_MIN] = updated.eveningAdhkarMinute
    preferences[Keys.REM_EVENING_MSG] = updated.eveningAdhkarMessage.take(240)
    preferences[Keys.REM_WIRD_ENABLED] = updated.dailyWirdEnabled
    preferences[Keys.REM_WIRD_HOUR] = updated.dailyWirdHour
    preferences[Keys.REM_WIRD_MIN] = updated.dailyWirdMinute
    preferences[Keys.REM_WIRD_MSG] = updated.dailyWirdMessage.take(240)
    // The enabled prayers become a set of enum names, so order and duplicates are lost.
    preferences[Keys.REM_AUTO_PRAYERS] = updated.enabledAutoPrayers.map { it.name }.toSet()
    preferences[Keys.REM_PRAYER_OFFSET] = updated.prayerOffset.name
    // CustomPushReminderCodec encodes the whole list into one stored value.
    preferences[Keys.REM_CUSTOM_PUSH_LIST] =
        CustomPushReminderCodec.encode(updated.customPushReminders)
}
