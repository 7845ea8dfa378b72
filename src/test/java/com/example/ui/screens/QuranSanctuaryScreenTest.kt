package com.example.ui.screens

import android.app.Application
import android.content.ClipboardManager
import android.os.Looper
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import com.example.QuranSanctuaryDestination
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.hasTestTag
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.example.ui.theme.NoorAlAbadTheme
import com.example.ui.viewmodel.NoorViewModel
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

@RunWith(AndroidJUnit4::class)
class QuranSanctuaryScreenTest {
    private val app = ApplicationProvider.getApplicationContext<Application>()

    @get:Rule
    val compose = createEmptyComposeRule()

    /** Composes the quran route the way the app's shell wires it to a new view model. */
    private fun launch(): NoorViewModel {
        val vm = NoorViewModel(app)
        val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        activity.setContent { NoorAlAbadTheme { QuranRoute(vm) } }
        awaitUntil(60_000) { vm.quranSurahs.value.size == 114 }
        return vm
    }

    /** The reader opened at the ayah, once it has scrolled there. */
    private fun openReader(surahId: Int, ayahNumber: Int): NoorViewModel = launch().apply {
        openSurah(surahId, ayahNumber)
        awaitUntil { requestedAyahScroll.value == null }
    }

    /** Waits for the condition while running what the view model posted to the main looper. */
    private fun awaitUntil(timeoutMs: Long = 10_000, condition: () -> Boolean) = compose.waitUntil(timeoutMs) {
        shadowOf(Looper.getMainLooper()).idle()
        condition()
    }

    private fun list() = compose.onNodeWithTag("quran_surah_index")

    /** Index of the list row keyed by a surah id, or -1 when the list holds no such row. */
    private fun rowOfSurah(id: Int) = list().fetchSemanticsNode().config[SemanticsProperties.IndexForKey](id)

    @Test
    fun indexListsSurahsAndSearchNarrowsThem() {
        val vm = launch()
        list().performScrollToNode(hasText("سورة الناس"))
        assertTrue(rowOfSurah(2) >= 0 && rowOfSurah(114) >= 0)

        list().performScrollToNode(hasTestTag("quran_search_field"))
        compose.onNodeWithTag("quran_search_field").performTextInput("36")
        awaitUntil { vm.quranSearchQuery.value == "36" }

        // Searching by number keeps surah 36 alone.
        assertEquals(-1, rowOfSurah(2))
        assertEquals(-1, rowOfSurah(114))
        assertTrue(rowOfSurah(36) >= 0)
        list().performScrollToNode(hasText("سورة يس"))
    }

    @Test
    fun resumeCardOpensReaderAtLastReadAyah() {
        val vm = launch()
        vm.markAyahRead(2, 255)
        awaitUntil { vm.preferences.value.lastReadAyahNumber == 255 }

        list().performScrollToNode(hasTestTag("resume_last_surah_card"))
        compose.onNodeWithTag("resume_last_surah_card").performClick()

        awaitUntil { vm.selectedSurahId.value == 2 && vm.requestedAyahScroll.value == null }
        compose.onNodeWithTag("quran_ayah_line_255").assertIsDisplayed()
    }

    @Test
    fun bookmarkedAyahShowsInBookmarksSheet() {
        val vm = openReader(1, 3)

        // The highlighted ayah's action panel bookmarks it through the view model.
        compose.onNodeWithTag("quran_action_panel").assertIsDisplayed()
        compose.onNodeWithTag("quran_action_bookmark").performClick()
        awaitUntil { "1:3" in vm.preferences.value.bookmarkedAyahKeys }

        compose.onNodeWithContentDescription("المحفوظات").performClick()
        val count = vm.preferences.value.bookmarkedAyahKeys.size
        compose.onNodeWithText("الآيات المحفوظة ($count)").assertIsDisplayed()
        compose.onNodeWithText("سورة الفاتحة • 3").assertIsDisplayed()
    }

    @Test
    fun copyPutsTheHighlightedAyahOnTheClipboard() {
        val vm = openReader(1, 3)
        compose.onNodeWithContentDescription("نسخ الآية").performClick()
        val clip = app.getSystemService(ClipboardManager::class.java)!!.primaryClip!!.getItemAt(0).text
        assertEquals(vm.quranSurahs.value.first { it.id == 1 }.ayahs[2].arabicText, clip)
    }

    @Test
    fun surahStarAddsItToFavouritesAndTakesItOut() {
        val vm = launch()
        list().performScrollToNode(hasTestTag("favorite_surah_3"))
        compose.onNodeWithTag("favorite_surah_3").performClick()
        awaitUntil { 3 in vm.preferences.value.favoriteSurahIds }

        // The favourites filter lists it, and the quick favourites hold it.
        list().performScrollToNode(hasText("المفضلة"))
        compose.onNodeWithText("المفضلة").performClick()
        awaitUntil { rowOfSurah(1) == -1 }
        assertTrue(rowOfSurah(3) >= 0)
        list().performScrollToNode(hasTestTag("quick_fav_surah_3"))

        list().performScrollToNode(hasTestTag("favorite_surah_3"))
        compose.onNodeWithTag("favorite_surah_3").performClick()
        awaitUntil { 3 !in vm.preferences.value.favoriteSurahIds && rowOfSurah(3) == -1 }
        compose.onNodeWithTag("quick_fav_surah_3").assertDoesNotExist()
    }

    @Test
    fun anotherSurahFromIndexOrQuickFavouritesOpensAtItsStart() {
        val vm = launch()
        vm.markAyahRead(2, 255)
        vm.toggleFavoriteSurah(2)
        awaitUntil { vm.preferences.value.lastReadAyahNumber == 255 && 2 in vm.preferences.value.favoriteSurahIds }

        // The last-read surah resumes where it was left.
        list().performScrollToNode(hasTestTag("quick_fav_surah_2"))
        compose.onNodeWithTag("quick_fav_surah_2").performClick()
        awaitUntil { vm.selectedSurahId.value == 2 && vm.requestedAyahScroll.value == null }
        compose.onNodeWithTag("quran_ayah_line_255").assertIsDisplayed()
        vm.closeSurahReader()

        // Another surah opens at its start, from the index row and from the quick favourites.
        list().performScrollToNode(hasText("سورة آل عمران"))
        compose.onNodeWithText("سورة آل عمران").performClick()
        awaitUntil { vm.preferences.value.let { it.lastReadSurahId == 3 && it.lastReadAyahNumber == 1 } }
        vm.markAyahRead(3, 100)
        vm.closeSurahReader()
        list().performScrollToNode(hasTestTag("quick_fav_surah_2"))
        compose.onNodeWithTag("quick_fav_surah_2").performClick()
        awaitUntil { vm.preferences.value.let { it.lastReadSurahId == 2 && it.lastReadAyahNumber == 1 } }
    }

    @Test
    fun reflectionFromTafsirSheetBecomesJournalEntry() {
        val vm = openReader(1, 3)
        compose.onNodeWithContentDescription("تفسير الآية").performClick()
        compose.onNodeWithTag("tafsir_journal_toggle").performClick()
        compose.onNodeWithTag("tafsir_reflection_input").performTextInput("رحمة تسع كل شيء")
        compose.onNodeWithTag("tafsir_save_reflection_btn").performClick()
        awaitUntil {
            runBlocking { vm.journalDao.getAllEntriesSnapshot() }.any {
                it.title == "تدبر من سورة الفاتحة (آية 3)" && it.body.endsWith("رحمة تسع كل شيء")
            }
        }
    }

    @Test
    fun readerToolsStoreFontSizeSepiaAndReadingMode() {
        val vm = openReader(1, 1)
        val before = vm.preferences.value
        compose.onNodeWithTag("reader_tools_toggle").performClick()
        compose.onNodeWithTag("quran_font_increase").performClick()
        compose.onNodeWithTag("quran_sepia_toggle").performClick()
        compose.onNodeWithTag("reader_mode_toggle").performClick()
        awaitUntil {
            vm.preferences.value.let {
                it.quranFontSizeSp == before.quranFontSizeSp + 2 && it.quranSepiaMode != before.quranSepiaMode &&
                    it.quranContinuousMushafMode != before.quranContinuousMushafMode
            }
        }
    }

    @Test
    fun reciterSheetFavouritesAndChoosesReciter() {
        val vm = openReader(1, 1)
        compose.onNodeWithTag("reader_tools_toggle").performClick()
        compose.onNodeWithTag("reciter_picker_button").performClick()
        compose.onNodeWithTag("reciter_favorite_husary").performClick()
        awaitUntil { "husary" in vm.preferences.value.favoriteReciterIds }
        compose.onNodeWithTag("reciter_card_husary").performClick()
        awaitUntil { vm.preferences.value.selectedReciterId == "husary" }
        compose.onNodeWithTag("reciter_card_husary").assertDoesNotExist()
    }
}

/** The quran destination as the shell's NavHost hosts it, fed from the view model. */
@Composable
private fun QuranRoute(model: NoorViewModel) {
    NavHost(rememberNavController(), startDestination = "quran") {
        composable("quran") {
            QuranSanctuaryDestination(
                model, remember { mutableStateOf(null) },
                model.selectedSurahId.collectAsState(), model.quranSurahs.collectAsState(),
                model.isQuranLoading.collectAsState(), model.quranLoadError.collectAsState(),
                model.isTafsirLoading.collectAsState(), model.tafsirLoadError.collectAsState(),
                model.requestedAyahScroll.collectAsState(), model.quranSearchQuery.collectAsState(),
                model.preferences.collectAsState(), model.recitationState.collectAsState(),
                model.quranAudioDownloadState.collectAsState(), model.ambientSoundState.collectAsState(),
                this, it
            )
        }
    }
}
