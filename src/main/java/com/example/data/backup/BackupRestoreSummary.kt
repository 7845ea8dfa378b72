/*
 * Counts from one restore: journal entries restored, plus bookmarked ayahs and completed juz
 * merged.
 */
package com.example.data.backup

data class BackupRestoreSummary(
    val restoredJournalEntries: Int,
    val mergedBookmarkedAyahs: Int,
    val mergedCompletedJuz: Int,
)
