package com.example

import android.app.Application
import androidx.compose.ui.test.assert
import androidx.compose.ui.test.hasTestTag
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.example.ui.screens.showShell
import com.example.ui.viewmodel.NoorViewModel
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

/** The portal destination (SplashPortalRoute) in the shell's own navigation host, entered past its splash. */
@RunWith(AndroidJUnit4::class)
class PortalRouteTest {
    @get:Rule
    val compose = createEmptyComposeRule()
    private val vm = NoorViewModel(ApplicationProvider.getApplicationContext<Application>())

    private fun enterPortal() = compose.showShell(vm).also { compose.onNodeWithTag("portal_enter").performClick() }

    @Test
    fun khatmahIntentCardOpensJournalOnItsSecondTab() {
        val nav = enterPortal()
        compose.onNodeWithTag("portal_list").performScrollToNode(hasTestTag("portal_intent_row"))
        compose.onNodeWithTag("portal_intent_row").performScrollToNode(hasTestTag("intent_card_khatmah"))
        compose.onNodeWithTag("intent_card_khatmah").assert(hasText("0/٣٠"))
        compose.onNodeWithTag("intent_card_khatmah").performClick()
        assertEquals("journal", nav.currentDestination?.route)
        compose.onNodeWithTag("khatmah_summary").assertExists()
    }

    @Test
    fun quickSearchOpensTheMatchedSurahInTheReader() {
        val nav = enterPortal()
        compose.waitUntil(15_000) { vm.quranSurahs.value.size == 114 }
        compose.onNodeWithTag("portal_quick_search_input").performTextInput("الكهف")
        compose.onNodeWithTag("portal_search_result_surah_18").performScrollTo().performClick()
        assertEquals("quran", nav.currentDestination?.route)
        assertEquals(18, vm.selectedSurahId.value)
    }
}
