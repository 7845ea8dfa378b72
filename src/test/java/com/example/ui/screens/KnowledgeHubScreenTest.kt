package com.example.ui.screens

import android.app.Application
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.example.ui.viewmodel.NoorViewModel
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.annotation.Config

@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "w411dp-h1600dp")
class KnowledgeHubScreenTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    @Test
    fun bookmarkedOnlyFilterShowsOnlyTheBookmarkedEntry() {
        val vm = NoorViewModel(ApplicationProvider.getApplicationContext<Application>())
        Robolectric.buildActivity(ComponentActivity::class.java).setup().get().setContent {
            val category by vm.knowledgeCategory.collectAsState()
            val query by vm.knowledgeSearchQuery.collectAsState()
            val bookmarkedOnly by vm.showOnlyBookmarkedKnowledge.collectAsState()
            val bookmarked by vm.bookmarkedKnowledgeIds.collectAsState()
            val prefs by vm.preferences.collectAsState()
            val ambient by vm.ambientSoundState.collectAsState()
            KnowledgeHubScreen(
                category, query, bookmarkedOnly, bookmarked, prefs.favoriteAsmaIds, ambient,
                vm::toggleBookmarkedFilter, vm::toggleFavoriteAsma, vm::toggleBookmark, vm::toggleAmbientMute,
                vm::setKnowledgeCategory, vm::setKnowledgeSearch, 0,
            )
        }
        compose.onNodeWithTag("bookmark_knowledge_hadith_nasiha").performClick()
        compose.onNodeWithTag("knowledge_bookmarked_filter").performClick()
        compose.awaitUntil { vm.bookmarkedKnowledgeIds.value == setOf("hadith_nasiha") }
        compose.onNodeWithTag("knowledge_card_hadith_nasiha").assertExists()
        compose.onNodeWithTag("knowledge_card_hadith_niyyah").assertDoesNotExist()
    }
}
