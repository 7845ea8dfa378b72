/*
 * Carries one computed Hijri and lunar result from HijriLunarEngine.computeSnapshot; the month
 * index is zero-based and the grid always holds 30 days.
 */
package com.example.domain.engine

data class HijriLunarSnapshot(
    val hijriDay: Int,
    val hijriMonthIndex: Int,
    val hijriMonthNameArabic: String,
    val hijriYear: Int,
    val formattedHijriArabic: String,
    val phaseFraction: Float,
    val illuminationPercent: Int,
    val phaseKind: LunarPhaseKind,
    val isWhiteDayToday: Boolean,
    val isMondayOrThursday: Boolean,
    val upcomingVirtuousHighlights: List<String>,
    val monthGrid: List<HijriDayEntry>
)
