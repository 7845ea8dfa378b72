package com.example

import androidx.test.ext.junit.runners.AndroidJUnit4
import com.example.ui.screens.allTexts
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith

/** The portal destination (SplashPortalRoute) in the shell's own navigation host, entered past its splash. */
@RunWith(AndroidJUnit4::class)
class PortalRouteTest {
    /**
     * Every test first taps portal_enter to get past the splash; the portal list cannot be reached
     * before that.
     */
    private fun enterPortal() = launchMain().also { clickTag(it, "portal_enter") }

    @Test
    fun khatmahIntentCardOpensJournalOnItsSecondTab() {
        val activity = enterPortal()
        // The intent row sits inside the vertical portal list, so the list is scrolled until the
        // row shows. The row is then scrolled sideways to reach the khatmah card.
        scrollTo(activity, "portal_list", "portal_intent_row")
        val card = scrollTo(activity, "portal_intent_row", "intent_card_khatmah", horizontal = true)
        // If 0/٣٠ is missing, the failure message lists every text the card holds.
        assertTrue(card.allTexts().toString(), "0/٣٠" in card.allTexts())
        card.click()
        // The journal's own header, on its khatmah tab.
        awaitText(activity, "الأَثَر")
        awaitTag(activity, "khatmah_summary")
    }

    @Test
    fun quickSearchOpensTheMatchedSurahInTheReader() {
        val activity = enterPortal()
        val vm = activity.viewModel
        // The test waits for all 114 surahs to load, so the quick search has the whole list to
        // match the typed name against.
        awaitUntil(activity) { vm.quranSurahs.value.size == 114 }
        typeText(activity, "portal_quick_search_input", "الكهف")
        scrollTo(activity, "portal_list", "portal_search_result_surah_18").click()
        // The quran route's reader.
        awaitTag(activity, "quran_ayah_list")
        assertEquals(18, vm.selectedSurahId.value)
    }
}
