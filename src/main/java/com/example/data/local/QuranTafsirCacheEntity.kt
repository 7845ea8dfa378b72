/*
 * Room table holding one cached tafsir row per ayah.
 */
package com.example.data.local

import androidx.room.Entity

/**
 * The composite key allows one row per surah and ayah; its leading surahId column serves
 * per-surah reads.
 */
@Entity(
    tableName = "quran_tafsir_cache",
    primaryKeys = ["surahId", "ayahNumber"]
)
data class QuranTafsirCacheEntity(
    val surahId: Int,
    val ayahNumber: Int,
    val tafsirText: String,
    val footnotes: String,
    val sourceVersion: String, // e.g. "V1.0.1"
    val cachedAtMillis: Long
)
