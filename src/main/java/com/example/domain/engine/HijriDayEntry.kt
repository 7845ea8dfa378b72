/*
 * Holds one day of a Hijri month grid, with weekday, today, fasting and occasion fields.
 */
package com.example.domain.engine

data class HijriDayEntry(
    val hijriDay: Int,
    val dayOfWeekCalendar: Int, // 2 = Monday, etc. (Calendar.MONDAY, etc.)
    val isToday: Boolean,
    val isWhiteDay: Boolean,
    val isSunnahFastingDay: Boolean,
    val specialOccasionArabic: String? = null
)
