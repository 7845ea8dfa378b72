/*
 * Room table holding one cached tafsir row per ayah.
 */
package com.example.data.local

import androidx.room.Entity
import androidx.room.Index

/**
 * The composite key allows one row per surah and ayah, and the surahId index serves per-surah
 * reads.
 */
@Entity(
    tableName = "quran_tafsir_cache",
    primaryKeys = ["surahId", "ayahNumber"],
    indices = [Index(value = ["surahId"])]
)
data class QuranTafsirCacheEntity(
    val surahId: Int,
    val ayahNumber: Int,
    val tafsirText: String,
    val footnotes: String,
    val sourceVersion: String, // e.g. "V1.0.1"
    val cachedAtMillis: Long
)
