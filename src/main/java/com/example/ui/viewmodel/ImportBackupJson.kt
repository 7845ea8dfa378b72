/*
 * Restores a decoded JSON backup. It merges the prayer and dua records held in preferences,
 * inserts only new journal entries, and refreshes widgets. It returns how many records of each
 * kind were added.
 */
package com.example.ui.viewmodel

import android.app.Application

import com.example.data.backup.BackupRestoreSummary
import com.example.data.backup.NoorBackupManager
import com.example.data.local.JournalEntryEntity
import com.example.domain.engine.PrayerTimeCalculator
import com.example.widget.NoorHomeWidgetUpdater

internal suspend fun importBackupJson(viewModel: NoorViewModel, rawJson: String): Result<BackupRestoreSummary> {
    val decoded = NoorBackupManager.decodeFromJson(rawJson)
    if (decoded.isFailure) {
        // A decoding failure is returned unchanged, and nothing is merged or written.
        return Result.failure(decoded.exceptionOrNull()!!)
    }
    val backup = decoded.getOrThrow()
    // Preference merges are applied before any journal insert, so they remain if a later insert
    // throws.
    val (prayerInserted, duasInserted) = viewModel.prefsManager.mergeRestoredBackup(backup)
    // Journal entries are deduplicated by title and body against what is already stored.
    val existingKeys = viewModel.journalDao.getAllEntriesSnapshot()
        .map { "${it.title}|${it.body}" }
        .toMutableSet()
    var journalInserted = 0
    backup.journalEntries.forEach { imported ->
        val key = "${imported.title}|${imported.body}"
        // add returns false for keys already stored or seen earlier in this backup. For example,
        // two imported entries with identical title and body insert once.
        if (existingKeys.add(key)) {
            viewModel.journalDao.insertEntry(
                JournalEntryEntity(
                    title = imported.title,
                    body = imported.body,
                    moodKey = imported.moodKey,
                    hijriDate = imported.hijriDate.ifBlank { PrayerTimeCalculator.formatHijriDateArabic() },
                    createdAtMillis = imported.createdAtMillis
                )
            )
            journalInserted++
        }
    }
    // Widgets refresh only after every write has finished.
    NoorHomeWidgetUpdater.refreshAll(viewModel.getApplication<Application>())
    return Result.success(
        BackupRestoreSummary(
            restoredJournalEntries = journalInserted,
            mergedBookmarkedAyahs = prayerInserted,
            mergedCompletedJuz = duasInserted
        )
    )
}
