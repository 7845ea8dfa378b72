/*
 * Snapshot of the one dhikr the adhkar widget shows: its period, text, target, source, position in
 * the period's list and the palette, built once in provideGlance.
 */
package com.example.widget

internal data class NoorAdhkarWidgetState(
    val period: SmartAdhkarPeriod,
    val textArabic: String,
    val targetCount: Int,
    val sourceArabic: String,
    val indexLabel: String,
    val palette: NoorWidgetPalette,
)
