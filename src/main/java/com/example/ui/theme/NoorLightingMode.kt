/*
 * Lists the selectable lighting modes, each carrying its Arabic display label.
 */
package com.example.ui.theme

enum class NoorLightingMode(val arabicLabel: String) {
    SACRED_NIGHT("الليل القدسي"),
    MORNING_LIGHT("النور الصباحي"),
    AUTO_TIME("تلقائي حسب الوقت")
}
