/*
 * Loads the Quran text from the app's assets and spot-checks its structure. There are 114 surahs.
 * Al-Baqarah has 286 ayahs starting at global number 8, after al-Fatiha's 7. surahs[8], which is
 * surah 9, has no bismillah, and the last surah has 6 ayahs. loadAyahExcerpt(2, 10) returns the
 * same text as index 9 of the loaded ayah list.
 */
package com.example.data.local

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class QuranTextRepositoryTest {
    private val repository = QuranTextRepository(ApplicationProvider.getApplicationContext<Context>())

    @Test
    fun loadsAllSurahsAndTheirAyahsFromTheGeneratedAssets() = runBlocking {
        val surahs = repository.loadSurahs()
        assertEquals(114, surahs.size)

        val baqarah = surahs[1]
        assertEquals(2, baqarah.id)
        assertEquals(286, baqarah.ayahs.size)
        assertEquals("مدنية", baqarah.revelationTypeArabic)
        assertEquals(8, baqarah.ayahs.first().globalNumber)
        assertTrue(baqarah.hasBismillah)
        assertFalse(surahs[8].hasBismillah)
        assertEquals(6, surahs.last().ayahs.size)
        assertEquals(baqarah.ayahs[9].arabicText, repository.loadAyahExcerpt(2, 10))
    }
}
