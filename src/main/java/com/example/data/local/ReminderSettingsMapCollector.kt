/*
 * Builds a ReminderSettingsState from each Preferences snapshot and emits it to the wrapped
 * collector. Prayer names and the offset are matched by enum name. The four fixed reminders
 * (custom prayer, morning, evening and daily wird) each read an enabled flag, hour, minute and
 * message, with defaults for missing keys. The free-form push reminders are decoded from one
 * stored string by CustomPushReminderCodec.
 */
package com.example.data.local

import androidx.datastore.preferences.core.Preferences
import com.example.domain.model.PrayerKey
import com.example.domain.model.PrayerReminderOffset
import com.example.domain.model.ReminderKind
import com.example.domain.model.ReminderSettingsState
import kotlinx.coroutines.flow.FlowCollector

class ReminderSettingsMapCollector(
    private val collector: FlowCollector<ReminderSettingsState>,
) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        // Stored names that match no PrayerKey are dropped instead of failing, so a missing or
        // unknown set yields no auto prayers.
        val prayerSet = (value[PreferencesManager.Keys.REM_AUTO_PRAYERS] ?: emptySet())
            .mapNotNull { name ->
                PrayerKey.entries.firstOrNull { it.name == name }
            }
            .toSet()
        val offsetStr = value[PreferencesManager.Keys.REM_PRAYER_OFFSET]
        // An unset or unrecognised offset name resolves to AT_TIME.
        val offset = offsetStr?.let { s ->
            PrayerReminderOffset.entries.firstOrNull { it.name == s }
        } ?: PrayerReminderOffset.AT_TIME

        val customPrayerEnabled = value[PreferencesManager.Keys.REM_CUSTOM_PRAYER_ENABLED] ?: false
        // A missing hour or minute takes the default declared on the matching ReminderKind; stored
        // values are used as they are, with no clamping here.
        val customPrayerHour = value[PreferencesManager.Keys.REM_CUSTOM_PRAYER_HOUR] ?: ReminderKind.CUSTOM_PRAYER.defaultHour
        val customPrayerMin = value[PreferencesManager.Keys.REM_CUSTOM_PRAYER_MIN] ?: ReminderKind.CUSTOM_PRAYER.defaultMinute
        // A missing message becomes an empty string; all four message fields follow this rule.
        val customPrayerMsg = value[PreferencesManager.Keys.REM_CUSTOM_PRAYER_MSG] ?: ""

        // Each reminder stays off until its enabled flag has been written.
        val morningEnabled = value[PreferencesManager.Keys.REM_MORNING_ENABLED] ?: false
        val morningHour = value[PreferencesManager.Keys.REM_MORNING_HOUR] ?: ReminderKind.MORNING_ADHKAR.defaultHour
        val morningMin = value[PreferencesManager.Keys.REM_MORNING_MIN] ?: ReminderKind.MORNING_ADHKAR.defaultMinute
        val morningMsg = value[PreferencesManager.Keys.REM_MORNING_MSG] ?: ""

        val eveningEnabled = value[PreferencesManager.Keys.REM_EVENING_ENABLED] ?: false
        val eveningHour = value[PreferencesManager.Keys.REM_EVENING_HOUR] ?: ReminderKind.EVENING_ADHKAR.defaultHour
        val eveningMin = value[PreferencesManager.Keys.REM_EVENING_MIN] ?: ReminderKind.EVENING_ADHKAR.defaultMinute
        val eveningMsg = value[PreferencesManager.Keys.REM_EVENING_MSG] ?: ""

        val wirdEnabled = value[PreferencesManager.Keys.REM_WIRD_ENABLED] ?: false
        val wirdHour = value[PreferencesManager.Keys.REM_WIRD_HOUR] ?: ReminderKind.DAILY_WIRD.defaultHour
        val wirdMin = value[PreferencesManager.Keys.REM_WIRD_MIN] ?: ReminderKind.DAILY_WIRD.defaultMinute
        val wirdMsg = value[PreferencesManager.Keys.REM_WIRD_MSG] ?: ""

        // A missing key is handed to the decoder as an empty string; what that decodes to is up to
        // CustomPushReminderCodec.
        val rawPushList = value[PreferencesManager.Keys.REM_CUSTOM_PUSH_LIST] ?: ""
        val customList = CustomPushReminderCodec.decode(rawPushList)

        val reminderState = ReminderSettingsState(
            customPrayerEnabled = customPrayerEnabled,
            customPrayerHour = customPrayerHour,
            customPrayerMinute = customPrayerMin,
            customPrayerMessage = customPrayerMsg,
            morningAdhkarEnabled = morningEnabled,
            morningAdhkarHour = morningHour,
            morningAdhkarMinute = morningMin,
            morningAdhkarMessage = morningMsg,
            eveningAdhkarEnabled = eveningEnabled,
            eveningAdhkarHour = eveningHour,
            eveningAdhkarMinute = eveningMin,
            eveningAdhkarMessage = eveningMsg,
            dailyWirdEnabled = wirdEnabled,
            dailyWirdHour = wirdHour,
            dailyWirdMinute = wirdMin,
            dailyWirdMessage = wirdMsg,
            enabledAutoPrayers = prayerSet,
            prayerOffset = offset,
            customPushReminders = customList,
        )
        // Emits one state per snapshot, in the order the snapshots arrive, while upstream
        // collection waits on this call.
        collector.emit(reminderState)
    }
}
