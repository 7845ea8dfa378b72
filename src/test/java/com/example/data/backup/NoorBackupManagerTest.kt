package com.example.data.backup

import android.content.Context
import androidx.datastore.preferences.core.edit
import androidx.room.Room
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.example.data.local.JournalEntryEntity
import com.example.data.local.NoorDatabase
import com.example.data.local.PreferencesManager
import com.example.data.local.UserPreferencesState
import com.example.data.local.noorDataStore
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class NoorBackupManagerTest {
    private val context = ApplicationProvider.getApplicationContext<Context>()
    private val prefs = PreferencesManager(context)
    private lateinit var db: NoorDatabase

    @Before
    fun setUp() = runBlocking<Unit> {
        context.noorDataStore.edit { it.clear() }
        db = Room.inMemoryDatabaseBuilder(context, NoorDatabase::class.java).build()
    }

    @After
    fun tearDown() = db.close()

    @Test
    fun exportThenImportIntoAClearedAppRestoresJournalAndSettings() = runBlocking {
        prefs.setLastRead(18, 10)
        prefs.setQuranSepiaMode(true)
        prefs.toggleBookmarkedAyah(2, 255)
        prefs.toggleFavoriteSurah(36)
        prefs.toggleKhatmahJuz(3)
        val journal = db.journalDao()
        journal.insertEntry(JournalEntryEntity(title = "تأمل", body = "سطر \"أول\"\nوثانٍ", moodKey = "calm", hijriDate = "1 رمضان", createdAtMillis = 1_000))
        val before = prefs.preferencesFlow.first()
        val json = NoorBackupManager.encodeToJson(before, journal.getAllEntriesSnapshot())

        // A cleared app: no settings, no journal.
        context.noorDataStore.edit { it.clear() }
        withContext(Dispatchers.IO) { db.clearAllTables() }
        assertEquals(UserPreferencesState(), prefs.preferencesFlow.first())

        // The import's steps: decode, merge the settings, add the journal entries.
        val payload = NoorBackupManager.decodeFromJson(json).getOrThrow()
        prefs.mergeRestoredBackup(payload)
        payload.journalEntries.forEach {
            journal.insertEntry(JournalEntryEntity(title = it.title, body = it.body, moodKey = it.moodKey, hijriDate = it.hijriDate, createdAtMillis = it.createdAtMillis))
        }

        assertEquals(before, prefs.preferencesFlow.first())
        val restored = journal.getAllEntriesSnapshot().single()
        assertEquals(listOf("تأمل", "سطر \"أول\"\nوثانٍ", "calm", "1 رمضان"), listOf(restored.title, restored.body, restored.moodKey, restored.hijriDate))
    }

    @Test
    fun backupOfAnotherVersionOrBrokenTextIsRefused() {
        val json = NoorBackupManager.encodeToJson(UserPreferencesState(), emptyList())
        assertTrue(NoorBackupManager.decodeFromJson(json.replace("\"schemaVersion\":1", "\"schemaVersion\":2")).isFailure)
        assertTrue(NoorBackupManager.decodeFromJson(json.dropLast(1)).isFailure)
    }
}
