/*
 * Handles reminder alarm broadcasts. A snooze action cancels the posted notification and asks
 * ReminderScheduler for a repeat alarm; any other broadcast shows the reminder through
 * NoorNotificationHelper. After showing it, the receiver keeps the broadcast alive and, on an IO
 * coroutine, reads the stored preferences and reminder settings, reschedules every reminder and
 * refreshes the home widgets.
 */
package com.example.domain.notifications

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.util.Log
import androidx.core.app.NotificationManagerCompat
import com.example.data.local.PreferencesManager
import com.example.widget.NoorHomeWidgetUpdater
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

class NoorReminderReceiver : BroadcastReceiver() {

    private companion object {
        const val TAG = "NoorReminder"
    }

    override fun onReceive(context: Context, intent: Intent) {
        val appContext = context.applicationContext
        val title = intent.getStringExtra("extra_title") ?: "نُور الأَبَد"
        val body = intent.getStringExtra("extra_body") ?: "حان وقت الذكر والصلاة"
        val routeArg = intent.getStringExtra("extra_target_route") ?: "portal"
        // The request code is also the notification id, so the snooze branch cancels exactly the
        // notification this alarm posted; without the extra it falls back to 1001.
        val requestCode = intent.getIntExtra("extra_request_code", 1001)
        val isPrayer = intent.getBooleanExtra("extra_is_prayer_alert", false)

        // Snooze action: dismiss the notification and fire it again in 10 minutes
        if (intent.action == "com.example.action.SNOOZE_REMINDER") {
            // runCatching keeps a failed cancel from blocking the snooze alarm.
            runCatching { NotificationManagerCompat.from(appContext).cancel(requestCode) }
            ReminderScheduler.scheduleSnoozeAlarm(
                context = appContext,
                notificationId = requestCode,
                title = title,
                body = body,
                targetRoute = routeArg,
                isPrayerAlert = isPrayer,
                delayMinutes = 10
            )
            // Returning here means a snooze neither posts a fresh notification nor reschedules all
            // reminders.
            return
        }

        // Show the reminder notification
        try {
            NoorNotificationHelper.showReminderNotification(
                appContext,
                requestCode,
                title,
                body,
                routeArg,
                isPrayer,
                true
            )
        } catch (e: Exception) {
            // Catching here lets the rescheduling below run even when display fails.
            Log.e(TAG, "Failed to display reminder notification $requestCode", e)
        }

        // Self-heal schedule for future intervals async
        val pendingResult = goAsync()
        val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
        scope.launch {
            try {
                val prefsManager = PreferencesManager(appContext)
                // first() reads the current stored value once instead of collecting updates.
                val prefs = prefsManager.preferencesFlow.first()
                val reminderSettings = prefsManager.reminderSettingsFlow.first()
                ReminderScheduler.rescheduleAll(context = appContext, prefs = prefs, reminders = reminderSettings)
                NoorHomeWidgetUpdater.refreshAllNow(appContext)
            } catch (e: Exception) {
                Log.e(TAG, "Failed to reschedule reminder $requestCode", e)
            } finally {
                // Finishing in finally releases the broadcast even when rescheduling throws.
                pendingResult.finish()
            }
        }
    }
}
