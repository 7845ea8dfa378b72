/*
 * Immutable snapshot of one tasbih widget render: dhikr text, counts, progress and theme.
 */
package com.example.widget

data class NoorTasbihWidgetState(
    val dhikrTextArabic: String,
    val currentCount: Int,
    val targetCount: Int,
    val lifetimeCount: Int,
    val progressFraction: Float,
    val palette: NoorWidgetPalette,
)
