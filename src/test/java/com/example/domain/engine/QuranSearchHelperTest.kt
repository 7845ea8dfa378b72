package com.example.domain.engine

import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class QuranSearchHelperTest {
    /** Al-Baqarah 2:163 as the assets' quran-uthmani.txt gives it. */
    private val ayah2v163 = "وَإِلَٰهُكُمۡ إِلَٰهٞ وَٰحِدٞۖ لَّآ إِلَٰهَ إِلَّا هُوَ ٱلرَّحۡمَٰنُ ٱلرَّحِيمُ"

    private fun matches(query: String) =
        QuranSearchHelper.matchesArabicQuery(ayah2v163, QuranSearchHelper.normalizeArabicForSearch(query, true))

    @Test
    fun findsAnAyahByWordsTypedWithoutDiacritics() {
        assertTrue(matches("لا اله الا هو الرحمن الرحيم"))
        assertFalse(matches("مالك يوم الدين"))
    }

    @Test
    fun multiWordQueryMayMixPlainAndWrittenOutAlefSpellings() {
        // "اله" matches the plain reading of إِلَٰهَ, "الرحمان" the written-out alef of ٱلرَّحۡمَٰنُ.
        assertTrue(matches("اله الا هو الرحمان"))
    }
}
