/*
 * Runs the Room DAOs against the app's shared database instance, wiped before each test, to pin
 * down their query contracts. Journal entries come back newest first and can be deleted by id.
 * Adding the same bookmark twice keeps one row. Tafsir rows are replaced per surah and ayah, read
 * in ayah order and deleted one surah at a time.
 */
package com.example.data.local

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class NoorDatabaseTest {
    private lateinit var db: NoorDatabase

    @Before
    fun open() = runBlocking {
        db = NoorDatabase.getInstance(ApplicationProvider.getApplicationContext<Context>())
        // Room refuses clearAllTables on the main thread, so it runs on Dispatchers.IO. Without
        // the wipe, rows left in the singleton database by earlier tests would change the expected
        // lists.
        withContext(Dispatchers.IO) { db.clearAllTables() }
    }

    @Test
    fun journalEntryIsWrittenObservedNewestFirstAndDeleted() = runBlocking {
        val dao = db.journalDao()
        dao.insertEntry(JournalEntryEntity(title = "a", body = "first", moodKey = "calm", hijriDate = "1", createdAtMillis = 1_000))
        dao.insertEntry(JournalEntryEntity(title = "b", body = "second", moodKey = "grateful", hijriDate = "2", createdAtMillis = 2_000))

        val entries = dao.observeEntries().first()
        assertEquals(listOf("b", "a"), entries.map { it.title })

        dao.deleteById(entries.first().id)
        assertEquals(listOf("a"), dao.observeEntries().first().map { it.title })
    }

    @Test
    fun knowledgeBookmarkAddedTwiceIsStoredOnce() = runBlocking {
        val dao = db.bookmarkDao()
        dao.addBookmark(KnowledgeBookmarkEntity("hadith_niyyah"))
        dao.addBookmark(KnowledgeBookmarkEntity("hadith_niyyah"))
        assertEquals(listOf("hadith_niyyah"), dao.observeBookmarkedIds().first())
    }

    @Test
    fun tafsirRowsAreCachedReplacedAndReadInAyahOrder() = runBlocking {
        val dao = db.quranTafsirDao()
        fun row(surah: Int, ayah: Int, text: String) = QuranTafsirCacheEntity(surah, ayah, text, "", "V1", 5L)
        dao.cacheSurahTafsir(listOf(row(1, 2, "two"), row(1, 1, "one"), row(2, 1, "other")))
        // Writing surah 1, ayah 2 again replaces the earlier row, so surah 1 reads "one" then "two
        // again", not three rows.
        dao.cacheSurahTafsir(listOf(row(1, 2, "two again")))

        assertEquals(listOf("one", "two again"), dao.getSurahTafsir(1).map { it.tafsirText })

        dao.deleteSurahTafsir(1)
        assertEquals(emptyList<QuranTafsirCacheEntity>(), dao.getSurahTafsir(1))
        assertEquals(1, dao.getSurahTafsir(2).size)
    }
}
