/*
 * Opens MainActivity on the notification_center route and works its reminders sheet through
 * Compose semantics. Results are checked in PreferencesManager, the shadow NotificationManager and
 * the started activities. The first test seeds settings, then checks the badge, a prayer toggle,
 * firing a reminder, the test notification and the exact-alarm link. The second test turns a
 * reminder off while notification permission is denied. Settings are written before launch, so the
 * sheet reads them when it opens.
 */
package com.example.ui.components

import android.Manifest
import android.app.Application
import android.app.Notification
import android.app.NotificationManager
import android.provider.Settings
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.example.awaitTag
import com.example.clickTag
import com.example.data.local.PreferencesManager
import com.example.domain.model.CustomPushReminder
import com.example.domain.model.PrayerKey
import com.example.launchMain
import com.example.start.frame
import com.example.start.semanticsNodes
import com.example.start.windowRoots
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlarmManager

/** The reminders sheet as the shell wires it, opened as the app's notification centre. */
@RunWith(AndroidJUnit4::class)
class RemindersBottomSheetTest {
    private val app = ApplicationProvider.getApplicationContext<Application>()

    @Test
    fun notificationCentreSheetTogglesFiresRemindersAndOpensExactAlarmSettings() {
        val prefs = PreferencesManager(app)
        runBlocking {
            // Seeds one auto prayer and two custom reminders, the second disabled, so the badge
            // must leave that one out.
            prefs.updateReminderSettings {
                it.copy(
                    enabledAutoPrayers = setOf(PrayerKey.FAJR),
                    customPushReminders = listOf(
                        CustomPushReminder("r1", "صلاة الضحى", "ركعتان", 9, 30, targetRoute = "journal"),
                        CustomPushReminder("r2", "قيام الليل", "", 3, 0, enabled = false)
                    )
                )
            }
        }
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        // Exact alarms are refused, so the sheet shows the button that leads to that permission's
        // settings screen.
        ShadowAlarmManager.setCanScheduleExactAlarms(false)
        val activity = launchMain("notification_center")
        // The badge counts what is on: Fajr and the enabled push reminder.
        awaitTag(activity, "trigger_custom_push_reminder_r1")
        // Searches every window because the sheet is a separate window over the activity. The
        // count of 2 is Fajr plus r1, without the disabled r2.
        assertTrue(windowRoots().flatMap(::semanticsNodes).any { it.config.getOrNull(SemanticsProperties.Text)?.firstOrNull()?.text == "2 مفعّل" })

        clickTag(activity, "auto_prayer_chip_FAJR")
        // Ten frames let the toggle's preference write finish before it is read.
        repeat(10) { frame(activity.window.decorView) }
        // Tapping the only enabled prayer chip leaves the set empty.
        assertEquals(emptySet<PrayerKey>(), runBlocking { prefs.reminderSettingsFlow.first().enabledAutoPrayers })

        // Fire now posts the reminder's own notification, which opens its screen; the test
        // notification stays apart.
        clickTag(activity, "trigger_custom_push_reminder_r1")
        clickTag(activity, "test_notification_button")
        val posted = shadowOf(app.getSystemService(NotificationManager::class.java))
        // 3000 is the slot of the first custom reminder, which is r1.
        val reminder = posted.getNotification(3000)
        assertEquals("صلاة الضحى", reminder.extras.getString(Notification.EXTRA_TITLE))
        // The tap opens the reminder's own targetRoute, journal.
        assertEquals("journal", shadowOf(reminder.contentIntent).savedIntent.getStringExtra("extra_target_route"))
        // The test notification posts under id 9999 and opens adhkar_morning, so it does not
        // replace the reminder's notification at 3000.
        assertEquals("adhkar_morning", shadowOf(posted.getNotification(9999).contentIntent).savedIntent.getStringExtra("extra_target_route"))

        clickTag(activity, "grant_exact_alarm_permission_button")
        // The exact-alarm button must start the system screen for that permission.
        assertEquals(Settings.ACTION_REQUEST_SCHEDULE_EXACT_ALARM, shadowOf(app).nextStartedActivity.action)
    }

    /** Switching a reminder off needs no notification permission, even when it was refused. */
    @Test
    fun aReminderSwitchesOffWithoutTheNotificationPermission() {
        val prefs = PreferencesManager(app)
        runBlocking { prefs.updateReminderSettings { it.copy(morningAdhkarEnabled = true) } }
        // The toggle must still save the off state with the permission denied.
        shadowOf(app).denyPermissions(Manifest.permission.POST_NOTIFICATIONS)
        val activity = launchMain("notification_center")
        clickTag(activity, "custom_reminder_toggle_button_morning_adhkar")
        repeat(10) { frame(activity.window.decorView) }
        // After ten frames, the stored morning flag must be off.
        assertEquals(false, runBlocking { prefs.reminderSettingsFlow.first().morningAdhkarEnabled })
    }
}
