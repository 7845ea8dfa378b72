package com.example

import androidx.test.ext.junit.runners.AndroidJUnit4
import com.example.domain.model.CustomPushReminder
import com.example.domain.model.PrayerKey
import com.example.domain.model.ReminderKind
import com.example.domain.model.ReminderSettingsState
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class ReminderSettingsStateTest {
    @Test
    fun activeCountSumsBuiltInPrayerAndCustomReminders() {
        val state = ReminderSettingsState(
            morningAdhkarEnabled = true,
            morningAdhkarHour = 6,
            enabledAutoPrayers = setOf(PrayerKey.FAJR, PrayerKey.ISHA),
            customPushReminders = listOf(
                CustomPushReminder("a", "t", "b", 9, 0),
                CustomPushReminder("b", "t", "b", 10, 0, enabled = false)
            )
        )
        val morning = state.customConfigs().single { it.kind == ReminderKind.MORNING_ADHKAR }
        assertEquals(6, morning.hour24)
        assertEquals(4, state.activeCount)
    }
}
