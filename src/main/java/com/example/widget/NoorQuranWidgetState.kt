/*
 * Snapshot of everything the widget displays, built once per render with fallback values already
 * applied.
 */
package com.example.widget

internal data class NoorQuranWidgetState(
    val surahNameArabic: String,
    val revelationTypeArabic: String,
    val ayahNumber: Int,
    val ayahCount: Int,
    val ayahExcerpt: String,
    val khatmah: KhatmahWidgetStats,
    val bookmarkedCount: Int,
    val palette: NoorWidgetPalette,
)
