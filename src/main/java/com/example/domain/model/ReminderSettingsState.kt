package com.example.domain.model

/**
 * حالة تفضيلات التذكيرات الإسلامية.
 */
data class ReminderSettingsState(
    // تذكير الصلاة المخصص
    val customPrayerEnabled: Boolean = false,
    val customPrayerHour: Int = ReminderKind.CUSTOM_PRAYER.defaultHour,
    val customPrayerMinute: Int = ReminderKind.CUSTOM_PRAYER.defaultMinute,
    val customPrayerMessage: String = "",
    // أذكار الصباح
    val morningAdhkarEnabled: Boolean = false,
    val morningAdhkarHour: Int = ReminderKind.MORNING_ADHKAR.defaultHour,
    val morningAdhkarMinute: Int = ReminderKind.MORNING_ADHKAR.defaultMinute,
    val morningAdhkarMessage: String = "",
    // أذكار المساء
    val eveningAdhkarEnabled: Boolean = false,
    val eveningAdhkarHour: Int = ReminderKind.EVENING_ADHKAR.defaultHour,
    val eveningAdhkarMinute: Int = ReminderKind.EVENING_ADHKAR.defaultMinute,
    val eveningAdhkarMessage: String = "",
    // ورد القرآن والمحاسبة
    val dailyWirdEnabled: Boolean = false,
    val dailyWirdHour: Int = ReminderKind.DAILY_WIRD.defaultHour,
    val dailyWirdMinute: Int = ReminderKind.DAILY_WIRD.defaultMinute,
    val dailyWirdMessage: String = "",
    // تنبيهات الصلوات التلقائية
    val enabledAutoPrayers: Set<PrayerKey> = emptySet(),
    val prayerOffset: PrayerReminderOffset = PrayerReminderOffset.AT_TIME,
    // تذكيرات الدفع المخصصة
    val customPushReminders: List<CustomPushReminder> = emptyList()
) {
    /** يمثل التذكيرات اليومية الأربعة كقائمة موحدة. */
    fun customConfigs(): List<ScheduledReminderConfig> = listOf(
        ScheduledReminderConfig(
            kind = ReminderKind.CUSTOM_PRAYER,
            enabled = customPrayerEnabled,
            hour24 = customPrayerHour,
            minute = customPrayerMinute,
            customMessage = customPrayerMessage
        ),
        ScheduledReminderConfig(
            kind = ReminderKind.MORNING_ADHKAR,
            enabled = morningAdhkarEnabled,
            hour24 = morningAdhkarHour,
            minute = morningAdhkarMinute,
            customMessage = morningAdhkarMessage
        ),
        ScheduledReminderConfig(
            kind = ReminderKind.EVENING_ADHKAR,
            enabled = eveningAdhkarEnabled,
            hour24 = eveningAdhkarHour,
            minute = eveningAdhkarMinute,
            customMessage = eveningAdhkarMessage
        ),
        ScheduledReminderConfig(
            kind = ReminderKind.DAILY_WIRD,
            enabled = dailyWirdEnabled,
            hour24 = dailyWirdHour,
            minute = dailyWirdMinute,
            customMessage = dailyWirdMessage
        )
    )

    /** عدد التذكيرات المفعّلة بأنواعها. */
    val activeCount: Int
        get() = customConfigs().count { it.enabled } +
            enabledAutoPrayers.size +
            customPushReminders.count { it.enabled }
}
