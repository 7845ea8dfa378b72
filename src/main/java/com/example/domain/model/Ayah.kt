package com.example.domain.model

/**
 * Represents an Ayah (verse) in a Surah, including its Arabic text and optional tafsir.
 */
data class Ayah(
    val numberInSurah: Int,
    val globalNumber: Int,
    val arabicText: String,
    val tafsirText: String? = null,
    val tafsirFootnotes: String? = null,
    val tafsirSource: String? = null
)
