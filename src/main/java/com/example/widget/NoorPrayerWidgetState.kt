/*
 * Immutable snapshot of every text, progress value and palette the widget content displays,
 * assembled once in provideGlance so that rendering reads values without computing anything.
 */
package com.example.widget

import com.example.domain.model.PrayerTimeEntry

internal data class NoorPrayerWidgetState(
    val cityNameArabic: String,
    val hijriDateArabic: String,
    val lunarPhaseArabic: String,
    val qiblaTextArabic: String,
    val nextPrayerNameArabic: String,
    val nextPrayerTimeArabic: String,
    val countdownText: String,
    val intervalProgress: Float,
    val fivePrayers: List<PrayerTimeEntry>,
    val rotatingDhikrArabic: String,
    val dhikrRoute: String,
    val palette: NoorWidgetPalette
)
