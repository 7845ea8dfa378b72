/*
 * Holds a labelled time of day as a 24-hour hour and a minute.
 */
package com.example.ui.components

data class QuickSunPreset(
    val labelArabic: String,
    val hour24: Int,
    val minute: Int
)
