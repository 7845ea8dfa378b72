/*
 * Checks the tafsir repository against a local StubServer and an in-memory Room database.
 * refreshSurah fetches a surah, stores it and returns the rows. getCachedSurah then answers from
 * Room with the server closed. An answer with fewer ayahs than requested throws
 * IllegalArgumentException, and the rows already cached stay as they were.
 */
package com.example.data.local

import android.content.Context
import androidx.room.Room
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.example.stubs.StubServer
import kotlinx.coroutines.runBlocking
import org.json.JSONArray
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class QuranEncTafsirRepositoryTest {
    @get:Rule val folder = TemporaryFolder()
    private lateinit var server: StubServer
    private lateinit var db: NoorDatabase
    private lateinit var repository: QuranEncTafsirRepository

    @Before
    fun setUp() {
        server = StubServer.start(folder.newFolder("www"))
        // Unlike the app's singleton, an in-memory database starts empty for every test and is
        // closed in tearDown.
        db = Room.inMemoryDatabaseBuilder(ApplicationProvider.getApplicationContext<Context>(), NoorDatabase::class.java).build()
        repository = QuranEncTafsirRepository(db.quranTafsirDao())
    }

    @After
    fun tearDown() {
        db.close()
        server.close()
    }

    /** Puts the surah's answer on the server: [count] ayahs whose text starts with [prefix]. */
    private fun serveSurah(surahId: Int, count: Int, prefix: String) {
        val result = JSONArray()
        for (ayah in 1..count) {
            // sura and aya are written as strings, and ayah n's text is the prefix followed by n,
            // so serveSurah(112, 4, "tafsir") yields "tafsir 1" to "tafsir 4".
            result.put(JSONObject().put("sura", "$surahId").put("aya", "$ayah").put("translation", "$prefix $ayah").put("footnotes", ""))
        }
        // Serving the same surah again overwrites this file, which is how the second call replaces
        // the earlier answer.
        server.fileFor("quranenc.com", "/api/v1/translation/sura/arabic_moyassar/$surahId").apply {
            parentFile!!.mkdirs()
            writeText(JSONObject().put("result", result).toString())
        }
    }

    @Test
    fun tafsirIsFetchedCachedThenServedFromCache() = runBlocking {
        serveSurah(112, 4, "tafsir")
        val fetched = repository.refreshSurah(112, 4)
        assertEquals(listOf("tafsir 1", "tafsir 2", "tafsir 3", "tafsir 4"), fetched.map { it.tafsirText })

        // With the server gone, the cache alone answers, and it is fresh.
        server.close()
        val cached = repository.getCachedSurah(112)
        assertEquals(fetched, cached)
        // isCacheFresh is given the cached rows together with the expected ayah count, 4 here.
        assertTrue(repository.isCacheFresh(cached, 4))
    }

    @Test
    fun failedFetchLeavesTheCacheAlone() = runBlocking {
        serveSurah(112, 4, "old")
        val before = repository.refreshSurah(112, 4)

        // An incomplete answer (3 of 4 ayahs) is rejected as a whole.
        serveSurah(112, 3, "new")
        try {
            repository.refreshSurah(112, 4)
            fail("an incomplete answer was accepted")
        } catch (expected: IllegalArgumentException) {
        }
        assertEquals(before, repository.getCachedSurah(112))
    }
}
