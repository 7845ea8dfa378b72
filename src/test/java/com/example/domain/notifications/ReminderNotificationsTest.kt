/*
 * Tests reminder alarms and notifications under Robolectric. ReminderScheduler.rescheduleAll arms
 * alarms from the settings. NoorReminderReceiver turns a delivered broadcast into a notification,
 * or into a new alarm when the broadcast is a snooze. NoorNotificationHelper builds the
 * notification and its snooze action, and BootRescheduleReceiver re-arms from stored preferences.
 * The shadow AlarmManager identifies each alarm by its PendingIntent request code, and the shadow
 * NotificationManager finds each notification by id. Broadcasts are delivered on the main looper,
 * so tests idle it before reading results.
 */
package com.example.domain.notifications

import android.Manifest
import android.app.AlarmManager
import android.app.Application
import android.app.NotificationManager
import android.content.Intent
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.example.data.local.PreferencesManager
import com.example.data.local.UserPreferencesState
import com.example.domain.model.CustomPushReminder
import com.example.domain.model.PrayerKey
import com.example.domain.model.ReminderSettingsState
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf

@RunWith(AndroidJUnit4::class)
class ReminderNotificationsTest {
    private val app = ApplicationProvider.getApplicationContext<Application>()
    /**
     * This is a getter, so each read returns the alarms armed at that moment rather than a list
     * captured when the class was built.
     */
    private val alarms get() = shadowOf(app.getSystemService(AlarmManager::class.java)).scheduledAlarms

    /** Morning adhkar, Fajr and Isha alerts, and one custom push reminder. */
    private val reminders = ReminderSettingsState(
        morningAdhkarEnabled = true,
        enabledAutoPrayers = setOf(PrayerKey.FAJR, PrayerKey.ISHA),
        customPushReminders = listOf(CustomPushReminder("c1", "تذكير", "سبحان الله", 9, 30))
    )

    /** (request code, trigger time) of every armed alarm. */
    private fun armed() = alarms.map { shadowOf(it.operation).requestCode to it.triggerAtTime }.toSet()

    @Before
    fun grant() {
        // Runs before every test, so notifications may be posted.
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
    }

    @Test
    fun rescheduleAllArmsEachEnabledReminderInItsSlot() {
        // Default user preferences, with the three kinds of reminder defined above.
        ReminderScheduler.rescheduleAll(app, UserPreferencesState(), reminders)
        // Morning adhkar 1002, Fajr 2000, Isha 2005, the first custom reminder 3000.
        assertEquals(setOf(1002, 2000, 2005, 3000), armed().map { it.first }.toSet())
        // A passed prayer moves to tomorrow's time, which may fall a few minutes past a whole day.
        val now = System.currentTimeMillis()
        // Every trigger must be in the future and at most one day plus ten minutes ahead. For
        // example, a Fajr time that passed a minute ago returns about 86,340,000 ms later, plus
        // any shift in tomorrow's prayer time.
        assertTrue(armed().all { it.second > now && it.second <= now + 86_400_000L + 10 * 60_000L })
    }

    @Test
    fun disablingRemindersLeavesNothingArmed() {
        ReminderScheduler.rescheduleAll(app, UserPreferencesState(), reminders)
        // Rescheduling with empty settings must cancel what the first call armed, not just skip
        // arming new alarms.
        ReminderScheduler.rescheduleAll(app, UserPreferencesState(), ReminderSettingsState())
        assertEquals(emptySet<Pair<Int, Long>>(), armed())
    }

    @Test
    fun firedAlarmPostsANotificationThatOpensItsRoute() {
        app.sendBroadcast(
            Intent(app, NoorReminderReceiver::class.java)
                .putExtra(ReminderScheduler.EXTRA_TITLE, "أذكار الصباح")
                .putExtra(ReminderScheduler.EXTRA_BODY, "أصبحنا وأصبح الملك لله")
                .putExtra(ReminderScheduler.EXTRA_TARGET_ROUTE, "adhkar_morning")
                .putExtra(ReminderScheduler.EXTRA_REQUEST_CODE, 1002)
        )
        // The broadcast is delivered on the main looper, and idling it runs the receiver before
        // the notification is read.
        shadowOf(Looper.getMainLooper()).idle()
        // The notification is looked up by the id 1002, the same number passed as the request-code
        // extra.
        val notification = shadowOf(app.getSystemService(NotificationManager::class.java)).getNotification(1002)
        assertEquals(NoorNotificationHelper.CHANNEL_ID, notification.channelId)
        // savedIntent is the intent inside the content PendingIntent, so this checks the route
        // that a tap opens.
        val opened = shadowOf(notification.contentIntent).savedIntent
        assertEquals("adhkar_morning", opened.getStringExtra(NoorNotificationHelper.EXTRA_TARGET_ROUTE))
    }

    @Test
    fun snoozeArmsOneAlarmTenMinutesLater() {
        // Recorded before the broadcast. The delay must be the ten-minute snooze (600,000 ms) plus
        // at most 5,000 ms of test run time.
        val before = System.currentTimeMillis()
        app.sendBroadcast(
            Intent(app, NoorReminderReceiver::class.java)
                .setAction(ReminderScheduler.ACTION_SNOOZE_REMINDER)
                .putExtra(ReminderScheduler.EXTRA_TARGET_ROUTE, "prayer")
                .putExtra(ReminderScheduler.EXTRA_REQUEST_CODE, 2001)
        )
        shadowOf(Looper.getMainLooper()).idle()
        // single() requires the snooze to arm exactly one alarm.
        val alarm = alarms.single()
        val delay = alarm.triggerAtTime - before
        assertTrue("delay $delay", delay in 600_000L..605_000L)
        // The re-armed alarm keeps the route, so when it fires again it opens the same screen.
        val fired = shadowOf(alarm.operation).savedIntent
        assertEquals("prayer", fired.getStringExtra(ReminderScheduler.EXTRA_TARGET_ROUTE))
    }

    /** Two alerts shown at once, 1000 ids apart: each one's snooze brings back its own alert. */
    @Test
    fun eachShownAlertKeepsItsOwnSnooze() {
        NoorNotificationHelper.showReminderNotification(app, 1002, "أذكار الصباح", "أصبحنا", "adhkar_morning")
        NoorNotificationHelper.showReminderNotification(app, 2002, "تذكير صلاة الظهر", "حان الآن", "prayer", isPrayerAlert = true)
        val posted = shadowOf(app.getSystemService(NotificationManager::class.java))
        // The first alert has exactly one action, its snooze. That snooze intent must still hold
        // this alert's own title and request code after a second alert is posted.
        val snooze = shadowOf(posted.getNotification(1002).actions.single().actionIntent).savedIntent
        assertEquals("أذكار الصباح", snooze.getStringExtra(ReminderScheduler.EXTRA_TITLE))
        assertEquals(1002, snooze.getIntExtra(ReminderScheduler.EXTRA_REQUEST_CODE, 0))
    }

    @Test
    fun bootBroadcastReArmsTheSameAlarms() {
        // The boot receiver reads the reminder settings from stored preferences, so they are saved
        // first.
        runBlocking { PreferencesManager(app).updateReminderSettings { reminders } }
        ReminderScheduler.rescheduleAll(app, UserPreferencesState(), reminders)
        val beforeBoot = armed()
        // The reboot drops them all.
        ReminderScheduler.rescheduleAll(app, UserPreferencesState(), ReminderSettingsState())
        app.sendBroadcast(Intent(Intent.ACTION_BOOT_COMPLETED).setClass(app, BootRescheduleReceiver::class.java))
        // The receiver works on an IO coroutine: wait for its alarms.
        val deadline = System.currentTimeMillis() + 10_000
        while (alarms.size < beforeBoot.size && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(50)
        }
        // Both request codes and trigger times must match the alarms armed before the reboot.
        assertEquals(beforeBoot, armed())
    }
}
