/*
 * Exercises the JSON backup through the view model. Import skips journal entries that are already
 * stored and collapses duplicates inside the backup. Decoding refuses a payload whose
 * schemaVersion differs or whose text is cut short, and reports each refusal as a failed Result
 * instead of throwing.
 */
package com.example.data.backup

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.example.data.local.JournalEntryEntity
import com.example.data.local.UserPreferencesState
import com.example.ui.viewmodel.NoorViewModel
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class NoorBackupManagerTest {
    @Test
    fun importAddsOnlyTheJournalEntriesNotYetStored() = runBlocking {
        val vm = NoorViewModel(ApplicationProvider.getApplicationContext<Application>())
        val journal = vm.journalDao
        journal.insertEntry(JournalEntryEntity(title = "تأمل", body = "سطر", moodKey = "calm", hijriDate = "1 رمضان", createdAtMillis = 1_000))
        // Same title, another body, twice in the backup; its date left blank.
        val added = JournalEntryEntity(title = "تأمل", body = "سطر آخر", moodKey = "calm", hijriDate = "", createdAtMillis = 2_000)
        // The snapshot already holds the stored entry, so the backup carries it once and the new
        // entry twice. Only one entry counts as restored.
        val json = NoorBackupManager.encodeToJson(UserPreferencesState(), journal.getAllEntriesSnapshot() + added + added)

        assertEquals(1, vm.importBackupJson(json).getOrThrow().restoredJournalEntries)
        val entries = journal.getAllEntriesSnapshot()
        // Entries come back newest first by createdAtMillis, so the imported entry (2000) precedes
        // the stored one (1000). Its blank hijriDate has been filled in on import.
        assertEquals(listOf("سطر آخر", "سطر"), entries.map { it.body })
        assertTrue(entries.first().hijriDate.endsWith("هـ"))
    }

    @Test
    fun backupOfAnotherVersionOrBrokenTextIsRefused() {
        val json = NoorBackupManager.encodeToJson(UserPreferencesState(), emptyList())
        assertTrue(NoorBackupManager.decodeFromJson(json.replace("\"schemaVersion\":1", "\"schemaVersion\":2")).isFailure)
        assertTrue(NoorBackupManager.decodeFromJson(json.dropLast(1)).isFailure)
    }
}
