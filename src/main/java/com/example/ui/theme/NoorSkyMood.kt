/*
 * Defines sky moods with Arabic labels, where isDark is true only for FAJR_DAWN, MAGHRIB_DUSK and
 * SACRED_NIGHT.
 */
package com.example.ui.theme

enum class NoorSkyMood(val arabicLabel: String, val isDark: Boolean) {
    FAJR_DAWN("فجرٌ وسكينة", true),
    MORNING_LIGHT("ضحى النور", false),
    ASR_AMBER("أصيلٌ دافئ", false),
    MAGHRIB_DUSK("شفقُ الغروب", true),
    SACRED_NIGHT("الليل القدسي", true)
}
