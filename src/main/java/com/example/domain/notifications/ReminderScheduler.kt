/*
 * Schedules, replaces and cancels broadcast alarms for reminders that `NoorReminderReceiver`
 * receives: fixed custom reminders, five automatic prayer alerts computed for the active city, up
 * to fifty user push reminders, and one-off snoozes. `rescheduleAll` visits every slot in each
 * group and either schedules or cancels it, so calling it again after any settings change brings
 * the alarms in line with the current state. Each group owns its own request-code range, and
 * `scheduleAlarm` and `cancelAlarm` match alarms by that code alone. Every alarm carries its
 * title, body and route as intent extras.
 */
package com.example.domain.notifications

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent

import com.example.data.local.CuratedIslamicRepository
import com.example.data.local.UserPreferencesState
import com.example.domain.engine.PrayerTimeCalculator
import com.example.domain.model.CityLocation
import com.example.domain.model.CustomPushReminder
import com.example.domain.model.PrayerKey
import com.example.domain.model.ReminderKind
import com.example.domain.model.ReminderSettingsState
import com.example.domain.model.ScheduledReminderConfig

import java.util.Calendar
import java.util.TimeZone

object ReminderScheduler {
    private const val TYPE_CUSTOM = "custom"
    private const val TYPE_PRAYER = "prayer"
    private const val TYPE_SNOOZE = "snooze"
    private const val TYPE_CUSTOM_PUSH = "custom_push"

    const val ACTION_SNOOZE_REMINDER = "com.example.action.SNOOZE_REMINDER"

    const val EXTRA_REMINDER_TYPE = "extra_reminder_type"
    const val EXTRA_REMINDER_ID = "extra_reminder_id"
    const val EXTRA_TITLE = "extra_title"
    const val EXTRA_BODY = "extra_body"
    const val EXTRA_TARGET_ROUTE = "extra_target_route"
    const val EXTRA_REQUEST_CODE = "extra_request_code"
    const val EXTRA_IS_PRAYER_ALERT = "extra_is_prayer_alert"

    private const val SNOOZE_BASE_CODE = 4000
    private const val CUSTOM_PUSH_BASE_CODE = 3000
    private const val MAX_CUSTOM_PUSH_SLOTS = 50

    /**
     * Only these five keys get automatic alerts; each one's request code comes from
     * `prayerRequestCode`.
     */
    private val autoPrayerKeys = listOf(
        PrayerKey.FAJR,
        PrayerKey.DHUHR,
        PrayerKey.ASR,
        PrayerKey.MAGHRIB,
        PrayerKey.ISHA
    )

    /**
     * Request code is 2000 plus the enum ordinal, so it stays stable only while the order of
     * `PrayerKey` constants is unchanged.
     */
    fun prayerRequestCode(key: PrayerKey): Int = 2000 + key.ordinal

    fun computeNextTriggerMillis(
        hour24: Int,
        minute: Int,
        nowMillis: Long = System.currentTimeMillis(),
        timeZone: TimeZone = TimeZone.getDefault()
    ): Long {
        // Starts from today's date in the given zone and replaces only the clock fields, so the
        // result is today's wall-clock time for hour24:minute.
        val calendar = Calendar.getInstance(timeZone).apply {
            timeInMillis = nowMillis
            set(Calendar.HOUR_OF_DAY, hour24)
            set(Calendar.MINUTE, minute)
            set(Calendar.SECOND, 0)
            set(Calendar.MILLISECOND, 0)
        }
        // Any time at or within five seconds after now counts as already passed and moves to the
        // same clock time tomorrow. For example, at 08:00 a 07:30 target becomes 07:30 the next
        // day, while 08:30 stays today.
        if (calendar.timeInMillis <= nowMillis + 5_000L) {
            calendar.add(Calendar.DAY_OF_YEAR, 1)
        }
        return calendar.timeInMillis
    }

    fun computeNextPrayerTriggerMillis(
        todayHour24: Int,
        todayMinute: Int,
        tomorrowHour24: Int,
        tomorrowMinute: Int,
        offsetMinutesBefore: Int,
        nowMillis: Long = System.currentTimeMillis(),
        timeZone: TimeZone = TimeZone.getDefault()
    ): Long {
        // The alert fires offsetMinutesBefore minutes ahead of the prayer; `add` can carry it back
        // past midnight into the previous day.
        val calendar = Calendar.getInstance(timeZone).apply {
            timeInMillis = nowMillis
            set(Calendar.HOUR_OF_DAY, todayHour24)
            set(Calendar.MINUTE, todayMinute)
            set(Calendar.SECOND, 0)
            set(Calendar.MILLISECOND, 0)
            add(Calendar.MINUTE, -offsetMinutesBefore)
        }
        // When today's alert time has passed, the calculation restarts from now plus one day and
        // uses tomorrow's prayer time, which can differ by a few minutes. Example: with Fajr at
        // 04:50, an offset of 10 and now at 05:00, today's 04:40 has passed, so tomorrow's 04:52
        // gives an alert at 04:42.
        if (calendar.timeInMillis <= nowMillis + 5_000L) {
            calendar.timeInMillis = nowMillis
            calendar.add(Calendar.DAY_OF_YEAR, 1)
            calendar.set(Calendar.HOUR_OF_DAY, tomorrowHour24)
            calendar.set(Calendar.MINUTE, tomorrowMinute)
            calendar.set(Calendar.SECOND, 0)
            calendar.set(Calendar.MILLISECOND, 0)
            calendar.add(Calendar.MINUTE, -offsetMinutesBefore)
        }
        return calendar.timeInMillis
    }

    /**
     * The title always comes from the kind's default text. The body is the trimmed custom message,
     * or the default body when that message is empty or whitespace only.
     */
    fun resolveCustomReminderCopy(config: ScheduledReminderConfig): Pair<String, String> {
        val (defaultTitle, defaultBody) = defaultReminderCopy(config.kind)
        val customBody = config.customMessage.trim()
        return defaultTitle to customBody.ifEmpty { defaultBody }
    }

    fun rescheduleAll(
        context: Context,
        prefs: UserPreferencesState,
        reminders: ReminderSettingsState
    ) {
        // Without an `AlarmManager` nothing is scheduled or cancelled.
        val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as? AlarmManager ?: return

        // A disabled config cancels its alarm, so turning a reminder off also clears one that was
        // already pending.
        reminders.customConfigs().forEach { config ->
            if (config.enabled) {
                val triggerAt = computeNextTriggerMillis(config.hour24, config.minute)
                val (title, body) = resolveCustomReminderCopy(config)
                scheduleAlarm(
                    context = context,
                    alarmManager = alarmManager,
                    requestCode = config.kind.requestCode,
                    triggerAtMillis = triggerAt,
                    type = TYPE_CUSTOM,
                    reminderId = config.kind.id,
                    title = title,
                    body = body,
                    targetRoute = config.kind.targetRoute,
                    isPrayerAlert = config.kind == ReminderKind.CUSTOM_PRAYER
                )
            } else {
                cancelAlarm(context, alarmManager, config.kind.requestCode)
            }
        }

        // The same city and the same `nowMillis` feed both schedules and the trigger math, so
        // today's and tomorrow's entries refer to one moment.
        val resolvedCity = resolveActiveCity(prefs)
        val nowMillis = System.currentTimeMillis()
        val todaySchedule = PrayerTimeCalculator.computeSchedule(
            resolvedCity,
            prefs.calculationMethod,
            prefs.useGpsCoordinates && prefs.gpsLatitude != null,
            nowMillis
        )
        // Tomorrow's schedule is computed for exactly 24 hours after now and is only used when
        // today's alert time has passed.
        val tomorrowSchedule = PrayerTimeCalculator.computeSchedule(
            resolvedCity,
            prefs.calculationMethod,
            prefs.useGpsCoordinates && prefs.gpsLatitude != null,
            nowMillis + 86_400_000L
        )
        // Trigger times are built in the city's own zone; for a GPS location that is the device's
        // default zone.
        val timeZone = TimeZone.getTimeZone(resolvedCity.timeZoneId)

        autoPrayerKeys.forEach { prayerKey ->
            val requestCode = prayerRequestCode(prayerKey)
            if (reminders.enabledAutoPrayers.contains(prayerKey)) {
                // If today's schedule has no entry for this key, the prayer is skipped and any
                // existing alarm stays in place. A missing tomorrow entry falls back to today's
                // time.
                val todayEntry = todaySchedule.entries.firstOrNull { it.key == prayerKey } ?: return@forEach
                val tomorrowEntry = tomorrowSchedule.entries.firstOrNull { it.key == prayerKey } ?: todayEntry
                val triggerAt = computeNextPrayerTriggerMillis(
                    todayHour24 = todayEntry.hour24,
                    todayMinute = todayEntry.minute,
                    tomorrowHour24 = tomorrowEntry.hour24,
                    tomorrowMinute = tomorrowEntry.minute,
                    offsetMinutesBefore = reminders.prayerOffset.minutesBefore,
                    nowMillis = nowMillis,
                    timeZone = timeZone
                )
                // The wording depends on whether the offset is zero; both variants show the
                // formatted time of the entry the alert was scheduled from.
                val prayerDay = Calendar.getInstance(timeZone).apply {
                    timeInMillis = triggerAt + reminders.prayerOffset.minutesBefore * 60_000L
                }.get(Calendar.DAY_OF_YEAR)
                val todayDay = Calendar.getInstance(timeZone).apply { timeInMillis = nowMillis }.get(Calendar.DAY_OF_YEAR)
                val shownEntry = if (prayerDay == todayDay) todayEntry else tomorrowEntry
                val body = if (reminders.prayerOffset.minutesBefore == 0) {
                    "حان الآن موعد صلاة ${prayerKey.nameArabic} في ${resolvedCity.nameArabic} (${shownEntry.formattedTime})."
                } else {
                    "اقترب موعد صلاة ${prayerKey.nameArabic} بعد ${reminders.prayerOffset.minutesBefore} دقائق (${shownEntry.formattedTime})."
                }
                scheduleAlarm(
                    context = context,
                    alarmManager = alarmManager,
                    requestCode = requestCode,
                    triggerAtMillis = triggerAt,
                    type = TYPE_PRAYER,
                    reminderId = prayerKey.name,
                    title = "تذكير صلاة ${prayerKey.nameArabic}",
                    body = body,
                    targetRoute = TYPE_PRAYER,
                    isPrayerAlert = true
                )
            } else {
                cancelAlarm(context, alarmManager, requestCode)
            }
        }

        // Slots are tied to list position: the reminder at index i always uses code 3000 + i.
        // Reordering the list moves reminders between slots, and entries past the fiftieth get no
        // alarm.
        val customReminders = reminders.customPushReminders.take(MAX_CUSTOM_PUSH_SLOTS)
        customReminders.forEachIndexed { index, reminder ->
            val requestCode = CUSTOM_PUSH_BASE_CODE + index
            if (reminder.enabled) {
                val triggerAt = computeNextTriggerMillis(reminder.hour24, reminder.minute)
                val (title, body) = customPushCopy(reminder)
                scheduleAlarm(
                    context = context,
                    alarmManager = alarmManager,
                    requestCode = requestCode,
                    triggerAtMillis = triggerAt,
                    type = TYPE_CUSTOM_PUSH,
                    reminderId = reminder.id,
                    title = title,
                    body = body,
                    targetRoute = reminder.targetRoute,
                    isPrayerAlert = reminder.targetRoute == TYPE_PRAYER
                )
            } else {
                cancelAlarm(context, alarmManager, requestCode)
            }
        }
        // Clear alarms left in slots no longer backed by a reminder.
        for (index in customReminders.size until MAX_CUSTOM_PUSH_SLOTS) {
            cancelAlarm(context, alarmManager, CUSTOM_PUSH_BASE_CODE + index)
        }
    }

    private fun customPushCopy(reminder: CustomPushReminder): Pair<String, String> {
        // Blank titles and bodies are replaced by fixed default text.
        val title = reminder.titleArabic.trim().ifEmpty { "تذكير نُور الأَبَد" }
        val body = reminder.bodyArabic.trim().ifEmpty { "ألا بذكر الله تطمئن القلوب." }
        return title to body
    }

    /**
     * Posts a custom push reminder now, as its alarm would through the receiver: its own copy and
     * route, under its slot's code (3000 plus its place in the list) as the notification id.
     */
    fun fireCustomPushReminderNow(context: Context, reminders: ReminderSettingsState, reminder: CustomPushReminder) {
        val (title, body) = customPushCopy(reminder)
        val requestCode = CUSTOM_PUSH_BASE_CODE + reminders.customPushReminders.indexOfFirst { it.id == reminder.id }
        NoorNotificationHelper.showReminderNotification(context, requestCode, title, body, reminder.targetRoute, reminder.targetRoute == TYPE_PRAYER, true)
    }

    /**
     * Snoozes run only once. They are not tracked by `rescheduleAll`, which never cancels the
     * 4000–4499 range.
     */
    fun scheduleSnoozeAlarm(
        context: Context,
        notificationId: Int,
        title: String,
        body: String,
        targetRoute: String,
        isPrayerAlert: Boolean,
        delayMinutes: Int = 10
    ) {
        val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as? AlarmManager ?: return
        // Negative ids are clamped to 0, then folded into 500 slots; for example, id 1234 maps to
        // 4234. Ids that differ by a multiple of 500 share a slot, so the later snooze replaces
        // the earlier one.
        val requestCode = SNOOZE_BASE_CODE + (notificationId.coerceAtLeast(0) % 500)
        // The delay is clamped to 1–60 minutes, so 0 becomes one minute and 90 becomes an hour.
        val triggerAt = System.currentTimeMillis() + delayMinutes.coerceIn(1, 60) * 60_000L
        scheduleAlarm(
            context = context,
            alarmManager = alarmManager,
            requestCode = requestCode,
            triggerAtMillis = triggerAt,
            type = TYPE_SNOOZE,
            reminderId = "snooze_$notificationId",
            title = title,
            body = body,
            targetRoute = targetRoute,
            isPrayerAlert = isPrayerAlert
        )
    }

    private fun resolveActiveCity(prefs: UserPreferencesState): CityLocation {
        val cities = CuratedIslamicRepository.cities
        // Falls back to the first curated city when the saved id matches none.
        val saved = cities.firstOrNull { it.id == prefs.selectedCityId } ?: cities.first()
        val gpsLat = prefs.gpsLatitude
        val gpsLng = prefs.gpsLongitude
        // GPS is used only when both coordinates are present; it creates an ad-hoc location with
        // the id "gps" in the device's zone.
        return if (prefs.useGpsCoordinates && gpsLat != null && gpsLng != null) {
            CityLocation(
                "gps",
                "موقعك الحالي",
                "تحديد جغرافي تلقائي",
                gpsLat,
                gpsLng,
                TimeZone.getDefault().id
            )
        } else {
            saved
        }
    }

    /**
     * The `when` covers every `ReminderKind`, so adding a kind without a pair here will not
     * compile.
     */
    private fun defaultReminderCopy(kind: ReminderKind): Pair<String, String> = when (kind) {
        ReminderKind.CUSTOM_PRAYER -> "نُور الأَبَد • تذكير الصلاة" to
            "حافظ على صلاتك في وقتها؛ أرحنا بها يا بلال."
        ReminderKind.MORNING_ADHKAR -> "نُور الأَبَد • أذكار الصباح" to
            "أصبحنا وأصبح الملك لله؛ ابدأ يومك بحصن الذكر والطمأنينة."
        ReminderKind.EVENING_ADHKAR -> "نُور الأَبَد • أذكار المساء" to
            "أمسينا وأمسى الملك لله؛ وقت السكينة وأذكار المساء."
        ReminderKind.DAILY_WIRD -> "نُور الأَبَد • الورد والمحاسبة" to
            "دقائق خاشعة مع ورد القرآن وتدوين أثرك اليومي."
    }

    private fun scheduleAlarm(
        context: Context,
        alarmManager: AlarmManager,
        requestCode: Int,
        triggerAtMillis: Long,
        type: String,
        reminderId: String,
        title: String,
        body: String,
        targetRoute: String,
        isPrayerAlert: Boolean
    ) {
        // Each alarm's content travels entirely in these extras, including its own request code,
        // so the receiver needs no other lookup.
        val intent = Intent(context, NoorReminderReceiver::class.java).apply {
            putExtra(EXTRA_REMINDER_TYPE, type)
            putExtra(EXTRA_REMINDER_ID, reminderId)
            putExtra(EXTRA_TITLE, title)
            putExtra(EXTRA_BODY, body)
            putExtra(EXTRA_TARGET_ROUTE, targetRoute)
            putExtra(EXTRA_REQUEST_CODE, requestCode)
            putExtra(EXTRA_IS_PRAYER_ALERT, isPrayerAlert)
        }
        // FLAG_UPDATE_CURRENT overwrites the extras of a pending intent already held under this
        // code. Passing the same pending intent to `AlarmManager` replaces any earlier alarm on
        // that slot instead of adding a second one.
        val pendingIntent = PendingIntent.getBroadcast(
            context,
            requestCode,
            intent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )
        // Exact delivery is attempted only when the helper reports permission. A
        // `SecurityException` falls through to the inexact call below.
        if (NoorNotificationHelper.canScheduleExactAlarms(context)) {
            try {
                alarmManager.setExactAndAllowWhileIdle(
                    AlarmManager.RTC_WAKEUP,
                    triggerAtMillis,
                    pendingIntent
                )
                return
            } catch (_: SecurityException) {
            }
        }
        // Inexact fallback: the system may deliver the alarm later than triggerAtMillis, but it
        // still fires while the device is idle.
        alarmManager.setAndAllowWhileIdle(
            AlarmManager.RTC_WAKEUP,
            triggerAtMillis,
            pendingIntent
        )
    }

    private fun cancelAlarm(context: Context, alarmManager: AlarmManager, requestCode: Int) {
        // Intent matching ignores extras, so a bare intent to the same receiver with the same
        // request code finds the alarm. FLAG_NO_CREATE returns null when none exists, which makes
        // cancelling an empty slot a no-op.
        val pendingIntent = PendingIntent.getBroadcast(
            context,
            requestCode,
            Intent(context, NoorReminderReceiver::class.java),
            PendingIntent.FLAG_NO_CREATE or PendingIntent.FLAG_IMMUTABLE
        ) ?: return
        alarmManager.cancel(pendingIntent)
        // Cancelling the pending intent as well as the alarm frees the slot completely.
        pendingIntent.cancel()
    }
}
