package com.example.ui.screens

import android.app.Application
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import androidx.datastore.preferences.core.edit
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.example.data.local.noorDataStore
import com.example.ui.viewmodel.NoorViewModel
import kotlinx.coroutines.runBlocking
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config

@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "w411dp-h1600dp")
class KnowledgeHubScreenTest {
    @get:Rule
    val compose = createEmptyComposeRule()
    private val app = ApplicationProvider.getApplicationContext<Application>()

    @Test
    fun bookmarkedOnlyFilterShowsOnlyTheBookmarkedEntry() {
        val vm = NoorViewModel(app)
        compose.showShell(vm, SanctuaryIntentRoute.KNOWLEDGE)
        compose.onNodeWithTag("bookmark_knowledge_hadith_nasiha").performClick()
        compose.onNodeWithTag("knowledge_bookmarked_filter").performClick()
        compose.awaitUntil { vm.bookmarkedKnowledgeIds.value == setOf("hadith_nasiha") }
        compose.onNodeWithTag("knowledge_card_hadith_nasiha").assertExists()
        compose.onNodeWithTag("knowledge_card_hadith_niyyah").assertDoesNotExist()
    }

    /** The 99 names: a search by meaning finds one name; its star keeps it under the favourites filter. */
    @Test
    fun namesSearchFindsANameAndTheFavouritesFilterKeepsItsStar() {
        runBlocking { app.noorDataStore.edit { it.clear() } }
        compose.showShell(NoorViewModel(app), SanctuaryIntentRoute.ASMA)
        compose.onNodeWithTag("asma_search_field").performTextInput("المتفضل بالرحمة")
        compose.onNodeWithText("الرَّحْمَٰنُ").assertDoesNotExist()
        compose.onNodeWithContentDescription("تبديل المفضلة").performClick()
        compose.onNodeWithTag("asma_search_field").performTextClearance()
        compose.onNodeWithTag("asma_favorites_filter").performClick()
        compose.awaitText("الرَّحِيمُ")
        compose.onNodeWithText("الرَّحْمَٰنُ").assertDoesNotExist()
    }
}
