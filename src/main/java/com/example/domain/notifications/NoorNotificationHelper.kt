/*
 * Builds and posts the app's reminder and prayer-time notifications and manages the two
 * high-importance channels they use. ensureChannel creates only the channels that are missing, and
 * the status and posting methods call it first, so any entry point can run first. The permission,
 * heads-up and exact-alarm checks, together with the settings launchers, let callers find out why
 * alerts would not appear and send the user to fix it. On versions without channels,
 * showReminderNotification sets sound, vibration and lights on each notification instead.
 */
package com.example.domain.notifications

import android.Manifest
import android.app.AlarmManager
import android.app.Notification
import android.app.NotificationChannel
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.media.AudioAttributes
import android.net.Uri
import android.os.Build
import android.provider.Settings
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import com.example.MainActivity
import com.example.R

/**
 * High-priority reminder notifications.
 * Uses brand icon, large icon, BigTextStyle, sound + vibration.
 */
object NoorNotificationHelper {

    /**
     * ensureChannel never changes an existing channel, so new sound or importance values reach
     * users only under a new channel id.
     */
    const val CHANNEL_ID = "noor_daily_reminders_v2"
    /** High-priority channel for prayer time alerts. */
    const val CHANNEL_PRAYER_ID = "noor_prayer_times_v2"
    /** Optional Intent extra on [MainActivity] to deep-link when tapping a reminder. */
    const val EXTRA_TARGET_ROUTE = "extra_target_route"

    private const val BRAND_GOLD = 0xFFD8AD55L.toInt()

    /**
     * Vibration patterns alternate off and on durations in milliseconds, starting with a 0 ms
     * delay. For example, the reminder pattern buzzes 120 ms, pauses 70 ms and buzzes 120 ms.
     */
    private val reminderVibration = longArrayOf(0, 120, 70, 120)
    private val prayerVibration = longArrayOf(0, 220, 100, 220)

    /** True when POST_NOTIFICATIONS may be shown (always true below Android 13). */
    fun hasNotificationPermission(context: Context): Boolean {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            return ContextCompat.checkSelfPermission(
                context,
                Manifest.permission.POST_NOTIFICATIONS,
            ) == PackageManager.PERMISSION_GRANTED
        }
        return true
    }

    /** True if notifications are enabled and both channels have high importance. */
    fun canShowHeadsUp(context: Context): Boolean {
        // Channels are created first so the lookups below do not return null on a first run and
        // report false.
        ensureChannel(context)
        val notificationManagerCompat = NotificationManagerCompat.from(context)
        if (!notificationManagerCompat.areNotificationsEnabled()) return false
        // Before Android 8 there are no channels, so the app-wide enabled flag decides on its own.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return true
        val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as? android.app.NotificationManager
            ?: return false
        val daily = notificationManager.getNotificationChannel(CHANNEL_ID) ?: return false
        // A missing prayer channel falls back to the daily channel, so the daily channel's
        // importance alone decides.
        val prayer = notificationManager.getNotificationChannel(CHANNEL_PRAYER_ID) ?: daily
        // Users can lower a channel's importance in system settings, and that choice persists
        // because channels are never recreated. This check therefore reflects the user's current
        // setting.
        return daily.importance >= android.app.NotificationManager.IMPORTANCE_HIGH &&
            prayer.importance >= android.app.NotificationManager.IMPORTANCE_HIGH
    }

    fun openReminderNotificationSettings(context: Context) {
        ensureChannel(context)
        val intent = Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS).apply {
            putExtra(Settings.EXTRA_APP_PACKAGE, context.packageName)
            // Before Android 8 these extra keys are added alongside the standard package extra
            // when opening the notification settings screen.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                putExtra("app_package", context.packageName)
                putExtra("app_uid", context.applicationInfo.uid)
            }
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        try {
            context.startActivity(intent)
        } catch (_: Throwable) {
            runCatching {
                context.startActivity(
                    Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS).apply {
                        data = Uri.parse("package:${context.packageName}")
                        addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    },
                )
            }
        }
    }

    fun openExactAlarmSettings(context: Context) {
        // Below API 31 exact alarms need no permission, so there is nothing to open.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) return
        val intent = Intent(Settings.ACTION_REQUEST_SCHEDULE_EXACT_ALARM).apply {
            data = Uri.parse("package:${context.packageName}")
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        try {
            context.startActivity(intent)
        } catch (_: Throwable) {
            runCatching {
                context.startActivity(
                    Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS).apply {
                        data = Uri.parse("package:${context.packageName}")
                        addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    },
                )
            }
        }
    }

    /** True where exact alarms are allowed (always true below Android 12). */
    fun canScheduleExactAlarms(context: Context): Boolean {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) return true
        // If AlarmManager is unavailable, the method reports that exact alarms are not allowed.
        val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as? AlarmManager ?: return false
        return alarmManager.canScheduleExactAlarms()
    }

    fun ensureChannel(context: Context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return
        val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as? android.app.NotificationManager
            ?: return
        val attrs = notificationAudioAttributes()
        // A channel is built only when absent. Its sound, vibration, lights and importance are
        // fixed at creation and cannot be changed later from here.
        if (notificationManager.getNotificationChannel(CHANNEL_ID) == null) {
            NotificationChannel(
                CHANNEL_ID,
                context.getString(R.string.notification_channel_name),
                android.app.NotificationManager.IMPORTANCE_HIGH,
            ).apply {
                description = context.getString(R.string.notification_channel_desc)
                enableVibration(true)
                vibrationPattern = reminderVibration
                enableLights(true)
                lightColor = BRAND_GOLD
                // The chime is addressed as an android.resource URI built from the package name
                // and the raw resource id, and it plays with notification usage attributes.
                setSound(
                    Uri.parse(
                        "android.resource://${context.packageName}/${R.raw.noor_notification_chime}",
                    ),
                    attrs,
                )
                lockscreenVisibility = Notification.VISIBILITY_PRIVATE
            }.also(notificationManager::createNotificationChannel)
        }
        if (notificationManager.getNotificationChannel(CHANNEL_PRAYER_ID) == null) {
            NotificationChannel(
                CHANNEL_PRAYER_ID,
                context.getString(R.string.prayer_notification_channel_name),
                android.app.NotificationManager.IMPORTANCE_HIGH,
            ).apply {
                description = context.getString(R.string.prayer_notification_channel_desc)
                enableVibration(true)
                vibrationPattern = prayerVibration
                enableLights(true)
                lightColor = BRAND_GOLD
                setSound(
                    Uri.parse(
                        "android.resource://${context.packageName}/${R.raw.noor_prayer_chime}",
                    ),
                    attrs,
                )
                lockscreenVisibility = Notification.VISIBILITY_PRIVATE
            }.also(notificationManager::createNotificationChannel)
        }
    }

    private fun notificationAudioAttributes(): AudioAttributes =
        AudioAttributes.Builder()
            .setUsage(AudioAttributes.USAGE_NOTIFICATION)
            .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
            .build()

    fun createBrandLargeIcon(context: Context): Bitmap? {
        val drawable = ContextCompat.getDrawable(context, R.drawable.ic_notification_brand)
            ?: return null
        // The side is 64 dp converted to pixels, with a floor of 64 px. A density of 2.75 gives
        // 176 px, while 0.75 gives 48, which is raised to 64.
        val sizePx = (context.resources.displayMetrics.density * 64f).toInt().coerceAtLeast(64)
        // Any drawing failure yields null, and the builder then receives a null large icon.
        return runCatching {
            val bmp = Bitmap.createBitmap(sizePx, sizePx, Bitmap.Config.ARGB_8888)
            val canvas = Canvas(bmp)
            drawable.setBounds(0, 0, sizePx, sizePx)
            drawable.draw(canvas)
            bmp
        }.getOrNull()
    }

    /**
     * Builds a high-priority notification and posts it using [NotificationManagerCompat].
     *
     * Prayer alerts ([isPrayerAlert] = true) use the prayer channel; other reminders use
     * the daily reminder channel. With [enableSnooze], a snooze action targets [NoorReminderReceiver].
     *
     * Does nothing without [Manifest.permission.POST_NOTIFICATIONS] on API 33+.
     */
    fun showReminderNotification(
        context: Context,
        notificationId: Int,
        titleArabic: String,
        bodyArabic: String,
        targetRoute: String,
        isPrayerAlert: Boolean = false,
        enableSnooze: Boolean = true,
    ) {
        // Without permission the method returns silently. Nothing is posted and no error reaches
        // the caller.
        if (!hasNotificationPermission(context)) return
        ensureChannel(context)

        val contentIntent = Intent(context, MainActivity::class.java).apply {
            flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or
                Intent.FLAG_ACTIVITY_SINGLE_TOP or
                Intent.FLAG_ACTIVITY_NEW_TASK
            putExtra(EXTRA_TARGET_ROUTE, targetRoute)
        }
        // Using notificationId as the request code keeps one content PendingIntent per
        // notification. FLAG_UPDATE_CURRENT makes a repeated id carry the latest route.
        val openPi = PendingIntent.getActivity(
            context,
            notificationId,
            contentIntent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE,
        )

        // The channel, sound and category label all switch together on isPrayerAlert, so prayer
        // alerts stay consistent across every Android version.
        val channelId = if (isPrayerAlert) CHANNEL_PRAYER_ID else CHANNEL_ID
        val soundRes = if (isPrayerAlert) R.raw.noor_prayer_chime else R.raw.noor_notification_chime
        val soundUri = Uri.parse("android.resource://${context.packageName}/$soundRes")
        val categoryLabel = if (isPrayerAlert) "مواقيت الصلاة" else "الأذكار والتذكير"

        val builder = NotificationCompat.Builder(context, channelId)
            .setSmallIcon(R.drawable.ic_stat_noor)
            .setLargeIcon(createBrandLargeIcon(context))
            .setColor(BRAND_GOLD)
            .setSubText(context.getString(R.string.app_name))
            .setContentTitle(titleArabic)
            .setContentText(bodyArabic)
            .setContentInfo(categoryLabel)
            .setStyle(
                NotificationCompat.BigTextStyle()
                    .setBigContentTitle(titleArabic)
                    .bigText(bodyArabic)
                    .setSummaryText("نُور الأَبَد • $categoryLabel"),
            )
            .setTicker("نُور الأَبَد • $titleArabic")
            // Reminders and prayer adhans SHOULD make sound + heads-up on supported versions.
            .setPriority(NotificationCompat.PRIORITY_HIGH)
            .setCategory(
                if (isPrayerAlert) {
                    NotificationCompat.CATEGORY_ALARM
                } else {
                    NotificationCompat.CATEGORY_REMINDER
                },
            )
            .setVisibility(NotificationCompat.VISIBILITY_PRIVATE)
            .setWhen(System.currentTimeMillis())
            .setShowWhen(true)
            .setAutoCancel(true)
            .setOnlyAlertOnce(false)
            .setContentIntent(openPi)

        // Before Android 8, sound, vibration and lights come from the notification itself. The
        // lights blink 900 ms on and 1600 ms off.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            builder.setSound(soundUri)
                .setVibrate(if (isPrayerAlert) prayerVibration else reminderVibration)
                .setLights(BRAND_GOLD, 900, 1600)
        }

        if (enableSnooze) {
            // Snooze request codes fall in the range 5000 to 5999. For example, id 1234 gives 234
            // + 5000 = 5234, and a negative id is clamped to 0, giving 5000.
            val snoozePi = PendingIntent.getBroadcast(
                context,
                notificationId.coerceAtLeast(0) % 1000 + 5000,
                Intent(context, NoorReminderReceiver::class.java).apply {
                    action = "com.example.action.SNOOZE_REMINDER"
                    // The data is unique per id, so each notification keeps its own snooze intent.
                    data = Uri.parse("snooze:$notificationId")
                    putExtra("extra_title", titleArabic)
                    putExtra("extra_body", bodyArabic)
                    putExtra("extra_target_route", targetRoute)
                    // The extras carry everything needed to post the same alert again, including
                    // the original id and the prayer flag.
                    putExtra("extra_request_code", notificationId)
                    putExtra("extra_is_prayer_alert", isPrayerAlert)
                },
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE,
            )
            builder.addAction(R.drawable.ic_stat_noor, "تأجيل ١٠ د", snoozePi)
        }

        // Permission was checked above; suppress lint/SecurityException guard here.
        @Suppress("MissingPermission")
        try {
            // Posting with the same notificationId replaces any notification already shown under
            // that id.
            NotificationManagerCompat.from(context).notify(notificationId, builder.build())
        } catch (_: SecurityException) {
            // The notification is skipped if posting is not permitted.
        }
    }

}
