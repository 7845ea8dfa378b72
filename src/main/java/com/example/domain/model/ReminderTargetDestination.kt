/*
 * Pairs each notification target with a route string and an Arabic label, and turns a stored route
 * back into a destination.
 */
package com.example.domain.model

/**
 * Where a notification tap should navigate.
 */
enum class ReminderTargetDestination(val route: String, val labelArabic: String) {
    PRAYER("prayer", "مواقيت الصلاة"),
    MORNING_ADHKAR("adhkar_morning", "أذكار الصباح"),
    EVENING_ADHKAR("adhkar_evening", "أذكار المساء"),
    QURAN("quran", "المصحف الشريف"),
    DHIKR("dhikr", "مسبحة النور"),
    JOURNAL("journal", "دفتر الأثر");

    /**
     * Matching is exact, so "quran" gives QURAN, but "Quran" or null gives DHIKR.
     */
    companion object {
        // Unknown or missing routes fall back to DHIKR.
        fun fromRoute(route: String?): ReminderTargetDestination =
            entries.find { it.route == route } ?: DHIKR
    }
}
