/*
 * Bundles reading position, Quran display settings, bookmarks, favorites, dhikr and khatmah
 * progress, and journal records into one immutable value stamped with a schema version and export
 * time.
 */
package com.example.data.backup

/**
 * As a data class, payloads with equal fields compare equal, and the Set fields hold no
 * duplicates.
 */
data class NoorBackupPayload(
    val schemaVersion: Int,
    val exportedAtMillis: Long,
    val lastReadSurahId: Int,
    val lastReadAyahNumber: Int,
    val quranFontSizeSp: Float,
    val quranContinuousMushafMode: Boolean,
    val quranSepiaMode: Boolean,
    val bookmarkedAyahKeys: Set<String>,
    val favoriteSurahIds: Set<Int>,
    val favoriteAsmaIds: Set<Int>,
    val selectedDhikrId: String,
    val dhikrLifetimeCount: Int,
    val khatmahTargetDays: Int,
    val completedKhatmahJuz: Set<Int>,
    val journalEntries: List<BackupJournalRecord>
)
