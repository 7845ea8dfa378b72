/*
 * Defines the four fixed daily reminders, each bundling a stable key, a distinct request code, an
 * Arabic title, a default time of day and the navigation route it opens. Reminder settings state
 * takes its initial hours and minutes from these defaults.
 */
package com.example.domain.model

/**
 * أنواع التذكيرات الإسلامية.
 *
 * كل تذكير يحمل:
 * - [id]: مفتاح ثابت للتذكير.
 * - [requestCode]: رمز طلب ثابت ومختلف لكل تذكير.
 * - [targetRoute]: مسار التنقل المرتبط بالتذكير.
 */
enum class ReminderKind(
    val id: String,
    val requestCode: Int,
    val titleArabic: String,
    val defaultHour: Int,
    val defaultMinute: Int,
    val targetRoute: String
) {
    /**
     * Request codes run 1001 to 1004 and must stay unique across entries.
     */
    CUSTOM_PRAYER(
        id = "custom_prayer",
        requestCode = 1001,
        titleArabic = "تذكير الصلاة اليومي",
        defaultHour = 12,
        defaultMinute = 0,
        targetRoute = "prayer"
    ),
    MORNING_ADHKAR(
        id = "morning_adhkar",
        requestCode = 1002,
        titleArabic = "أذكار الصباح",
        defaultHour = 6,
        defaultMinute = 0,
        targetRoute = "adhkar_morning"
    ),
    /**
     * Defaults to 17:30, the only entry with a nonzero default minute.
     */
    EVENING_ADHKAR(
        id = "evening_adhkar",
        requestCode = 1003,
        titleArabic = "أذكار المساء",
        defaultHour = 17,
        defaultMinute = 30,
        targetRoute = "adhkar_evening"
    ),
    DAILY_WIRD(
        id = "daily_wird",
        requestCode = 1004,
        titleArabic = "ورد القرآن والمحاسبة",
        defaultHour = 21,
        defaultMinute = 0,
        targetRoute = "journal"
    )
}
