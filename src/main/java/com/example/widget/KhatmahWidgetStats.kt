/*
 * Khatmah progress for a widget: juz counts, percent and fraction.
 */
package com.example.widget

data class KhatmahWidgetStats(
    val completedJuz: Int,
    val totalJuz: Int,
    val percent: Int,
    val fraction: Float,
)
