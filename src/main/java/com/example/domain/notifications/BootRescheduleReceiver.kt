/*
 * Re-arms all reminders and refreshes the home widgets when the system reports a reboot, a clock,
 * time zone or date change, an app update or, on API 31 and up, a change to the exact-alarm
 * permission. Work runs off the main thread inside goAsync(). It reads the current preferences and
 * reminder settings once, passes both to ReminderScheduler.rescheduleAll, and then refreshes the
 * widgets.
 */
package com.example.domain.notifications

import android.app.AlarmManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Build
import android.util.Log
import com.example.data.local.PreferencesManager
import com.example.widget.NoorHomeWidgetUpdater
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

/**
 * Reschedules reminders and refreshes widgets after device reboot, time/timezone/date changes,
 * app upgrade, or exact-alarm permission changes.
 */
class BootRescheduleReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        // Only these actions trigger work. The exact-alarm permission action exists only from API
        // 31, so it is added only there.
        val handled = setOf(
            Intent.ACTION_BOOT_COMPLETED,
            Intent.ACTION_TIME_CHANGED,
            Intent.ACTION_TIMEZONE_CHANGED,
            Intent.ACTION_DATE_CHANGED,
            Intent.ACTION_MY_PACKAGE_REPLACED,
        ).let { actions ->
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                actions + AlarmManager.ACTION_SCHEDULE_EXACT_ALARM_PERMISSION_STATE_CHANGED
            } else {
                actions
            }
        }
        val action = intent.action
        // Any other or null action returns before goAsync() is called, so no pending result is
        // left open.
        if (action !in handled) return

        // goAsync() keeps the broadcast alive until the coroutine calls finish().
        val appContext = context.applicationContext
        // The application context is captured for the coroutine because the receiver's context is
        // only valid during onReceive.
        val pending = goAsync()
        CoroutineScope(SupervisorJob() + Dispatchers.IO).launch {
            try {
                val prefManager = PreferencesManager(appContext)
                // first() takes the current value of each flow and stops collecting, so the
                // coroutine ends and does not keep watching for changes.
                val prefs = prefManager.preferencesFlow.first()
                val settings = prefManager.reminderSettingsFlow.first()
                ReminderScheduler.rescheduleAll(appContext, prefs, settings)
                // Widgets are refreshed only after rescheduling succeeds. An exception skips the
                // refresh and is only logged.
                NoorHomeWidgetUpdater.refreshAllNow(appContext)
            } catch (e: Exception) {
                Log.e(TAG, "Failed to reschedule reminders after $action", e)
            } finally {
                // finish() is in finally so the pending broadcast is released on success and on
                // failure alike.
                pending.finish()
            }
        }
    }

    private companion object {
        const val TAG = "NoorReminder"
    }
}
