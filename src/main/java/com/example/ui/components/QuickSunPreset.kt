/*
 * Holds a labelled time of day as a 24-hour hour and a minute.
 */
package com.example.ui.components

/**
 * A labelled time for one preset chip, with hour24 in 0 to 23 and minute in 0 to 59 as produced by
 * shiftTime.
 */
data class QuickSunPreset(
    val labelArabic: String,
    val hour24: Int,
    val minute: Int
)
