/*
 * Drives MainActivity's knowledge route through its semantics tree. Each test taps tagged or
 * labelled nodes, then waits until the view model's state or the shown nodes settle. The first
 * test checks the bookmark filter against the view model's set of bookmarked ids. The second
 * clears the preference store first, so no favourite from an earlier test survives. It then
 * searches the names tab and stars the single name found.
 */
package com.example.ui.screens

import android.app.Application
import androidx.datastore.preferences.core.edit
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.example.awaitTag
import com.example.awaitText
import com.example.awaitUntil
import com.example.clickLabel
import com.example.clickTag
import com.example.data.local.noorDataStore
import com.example.launchMain
import com.example.tag
import com.example.texts
import com.example.typeText
import com.example.viewModel
import kotlinx.coroutines.runBlocking
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config

@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "w411dp-h1600dp")
class KnowledgeHubScreenTest {
    private val app = ApplicationProvider.getApplicationContext<Application>()

    @Test
    fun bookmarkedOnlyFilterShowsOnlyTheBookmarkedEntry() {
        val activity = launchMain("knowledge")
        val vm = activity.viewModel
        clickTag(activity, "bookmark_knowledge_hadith_nasiha")
        clickTag(activity, "knowledge_bookmarked_filter")
        // Waiting on the exact set confirms that the toggle reached the view model before the test
        // checks which cards remain. A set holding any other id fails the wait.
        awaitUntil(activity) { vm.bookmarkedKnowledgeIds.value == setOf("hadith_nasiha") }
        awaitTag(activity, "knowledge_card_hadith_nasiha")
        // awaitGone runs frames until the card is gone, so a card still fading out is not counted
        // as shown.
        awaitGone(activity, "knowledge_card_hadith_niyyah") { it.tag() == "knowledge_card_hadith_niyyah" }
    }

    /** The 99 names: a search by meaning finds one name; its star keeps it under the favourites filter. */
    @Test
    fun namesSearchFindsANameAndTheFavouritesFilterKeepsItsStar() {
        // The favourites filter below must hold only the star added here, so stored favourites are
        // wiped before launch.
        runBlocking { app.noorDataStore.edit { it.clear() } }
        val activity = launchMain("knowledge")
        // The names are the knowledge hub's second tab.
        clickTag(activity, "knowledge_hub_tab_1")
        typeText(activity, "asma_search_field", "المتفضل بالرحمة")
        awaitText(activity, "الرَّحِيمُ")
        awaitGone(activity, "الرَّحْمَٰنُ") { "الرَّحْمَٰنُ" in it.texts() }
        // The search has narrowed the list to one name, so this star toggle is tapped on that
        // name's row.
        clickLabel(activity, "تبديل المفضلة")
        // With the search cleared, only the favourites filter can now keep the other name off
        // screen.
        typeText(activity, "asma_search_field", "")
        clickTag(activity, "asma_favorites_filter")
        awaitText(activity, "الرَّحِيمُ")
        awaitGone(activity, "الرَّحْمَٰنُ") { "الرَّحْمَٰنُ" in it.texts() }
    }
}
