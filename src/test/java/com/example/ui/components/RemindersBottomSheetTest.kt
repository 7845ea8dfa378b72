package com.example.ui.components

import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.assertIsOn
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.example.domain.model.CustomPushReminder
import com.example.domain.model.PrayerKey
import com.example.domain.model.ReminderSettingsState
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric

@RunWith(AndroidJUnit4::class)
class RemindersBottomSheetTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    @Test
    fun showsTheRemindersOfTheSettingsAndTogglesReachTheirCallbacks() {
        val settings = ReminderSettingsState(
            morningAdhkarEnabled = true,
            morningAdhkarMessage = "ابدأ يومك بالذكر",
            enabledAutoPrayers = setOf(PrayerKey.FAJR),
            customPushReminders = listOf(CustomPushReminder("r1", "صلاة الضحى", "ركعتان", 9, 30))
        )
        val toggledPrayers = mutableListOf<PrayerKey>()
        val toggledReminders = mutableListOf<String>()
        val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        activity.setContent {
            RemindersBottomSheet(
                reminderSettings = settings,
                cityNameArabic = "مكة المكرمة",
                onDismiss = {},
                onSetCustomReminder = { _, _, _, _, _ -> },
                onToggleAutoPrayer = { toggledPrayers += it },
                onSelectPrayerOffset = {},
                onSendTestNotification = {},
                onToggleCustomReminder = { toggledReminders += it }
            )
        }
        compose.waitForIdle()
        // Header badge: morning adhkar + Fajr + the push reminder.
        compose.onNodeWithText("3 مفعّل").assertIsDisplayed()
        compose.onNodeWithText("تنبيهات الصلوات الخمس (مكة المكرمة)").assertExists()
        compose.onNodeWithText("صلاة الضحى").assertExists()
        compose.onNodeWithText("09:30 ص • مسبحة النور").assertExists()

        compose.onNodeWithTag("auto_prayer_chip_FAJR").performScrollTo().performClick()
        assertEquals(listOf(PrayerKey.FAJR), toggledPrayers)

        compose.onNodeWithTag("toggle_custom_push_reminder_r1").performScrollTo().assertIsOn().performClick()
        assertEquals(listOf("r1"), toggledReminders)
    }
}
