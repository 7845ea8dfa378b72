/*
 * Reminder lead times before the adhan, from 0 to 30 minutes, each with the Arabic label shown for
 * it.
 */
package com.example.domain.model

/**
 * يمثل خيار تذكير الأذان قبل موعده المحدد بالدقائق
 */
enum class PrayerReminderOffset(val minutesBefore: Int, val labelArabic: String) {
    AT_TIME(0, "عند وقت الأذان"),
    FIVE_MIN_BEFORE(5, "قبل الأذان بـ ٥ دقائق"),
    TEN_MIN_BEFORE(10, "قبل الأذان بـ ١٠ دقائق"),
    FIFTEEN_MIN_BEFORE(15, "قبل الأذان بـ ١٥ دقيقة"),
    THIRTY_MIN_BEFORE(30, "قبل الأذان بـ ٣٠ دقيقة")
}
