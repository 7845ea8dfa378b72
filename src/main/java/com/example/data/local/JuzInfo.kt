package com.example.data.local

/**
 * Plain value describing one juz; it defaults to twenty pages and no linked surah.
 */
data class JuzInfo(
    val number: Int,
    val titleArabic: String,
    val startSurahArabic: String,
    val pageCount: Int = 20,
    val linkedSurahId: Int? = null
)
