/*
 * Maps query columns by name onto a surah's id, Arabic name, revelation type and ayah count.
 */
package com.example.data.local

import androidx.room.ColumnInfo

data class SurahSummary(
    @ColumnInfo(name = "id") val id: Int,
    @ColumnInfo(name = "nameArabic") val nameArabic: String,
    @ColumnInfo(name = "revelationTypeArabic") val revelationTypeArabic: String,
    @ColumnInfo(name = "ayahCount") val ayahCount: Int
)
