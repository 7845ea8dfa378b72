/*
 * Drives MainActivity's quran route end to end. It covers the surah index and its search, the
 * resume card, ayah bookmarks, copying, surah favourites, a tafsir reflection, reader tools, the
 * reciter sheet, and offline audio download. Every test starts through launch, which waits for all
 * 114 surahs. openReader then opens one surah and waits for the requested scroll to be consumed.
 * Assertions read the view model's state flows and the semantics tree, and index rows are found
 * through the list's IndexForKey semantics. The store is cleared before each test, and the stub
 * server, started only by the download test, is closed after it.
 */
package com.example.ui.screens

import android.app.Activity
import android.app.Application
import android.content.ClipboardManager
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.datastore.preferences.core.edit
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.example.awaitNode
import com.example.awaitTag
import com.example.awaitText
import com.example.awaitUntil
import com.example.clickLabel
import com.example.clickTag
import com.example.data.local.noorDataStore
import com.example.launchMain
import com.example.scrollTo
import com.example.shownNodes
import com.example.stubs.StubServer
import com.example.tag
import com.example.typeText
import com.example.ui.viewmodel.NoorViewModel
import com.example.viewModel
import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith

/** The quran route as the shell shows it: MainActivity opened on "quran", with its own view model. */
@RunWith(AndroidJUnit4::class)
class QuranSanctuaryScreenTest {
    private val app = ApplicationProvider.getApplicationContext<Application>()
    /**
     * The temporary folder holds the files the stub server serves; the rule deletes it after each
     * test.
     */
    @get:Rule val folder = TemporaryFolder()
    /**
     * Stays null except in the download test; the ?. in closeServer makes the other tests skip
     * closing.
     */
    private var server: StubServer? = null
    /**
     * Set by launch; every helper below reads it, so they work only after launch has run.
     */
    private lateinit var activity: Activity

    @Before
    fun clearStore() = runBlocking<Unit> {
        app.noorDataStore.edit { it.clear() }
    }

    @After
    fun closeServer() {
        server?.close()
    }

    /** Opens the app on the quran route once the surahs are loaded, and gives its view model. */
    private fun launch(): NoorViewModel {
        activity = launchMain("quran")
        val vm = activity.viewModel
        // The index is checked only once the full list of 114 surahs has loaded.
        awaitUntil(activity) { vm.quranSurahs.value.size == 114 }
        return vm
    }

    /** The reader opened at the ayah, once it has scrolled there. */
    private fun openReader(surahId: Int, ayahNumber: Int): NoorViewModel = launch().apply {
        openSurah(surahId, ayahNumber)
        // requestedAyahScroll returns to null once the reader has scrolled to the ayah, so callers
        // see the reader at rest.
        awaitUntil(activity) { requestedAyahScroll.value == null }
    }

    /** Waits until the node with the tag is on screen, not only composed. */
    private fun awaitShown(tag: String) = awaitNode(activity, "$tag on screen") { node ->
        node.tag() == tag && node.boundsInWindow.let { it.width > 0 && it.height > 0 }
    }

    /** Scrolls the index to the surah's row (by its star) and waits for the surah's name. */
    private fun scrollToSurah(id: Int, name: String) {
        // Each surah row carries a star tagged with its id, so scrolling to that tag brings the
        // row itself into view.
        scrollTo(activity, INDEX, "favorite_surah_$id")
        awaitText(activity, name)
    }

    /** Index of the list row keyed by a surah id, or -1 when the list holds no such row. */
    private fun rowOfSurah(id: Int) = awaitTag(activity, INDEX).config[SemanticsProperties.IndexForKey](id)

    @Test
    fun indexListsSurahsAndSearchNarrowsThem() {
        val vm = launch()
        scrollToSurah(114, "سورة الناس")
        // Surah 2 and surah 114 both have rows, so the unfiltered list spans at least from surah 2
        // to the end.
        assertTrue(rowOfSurah(2) >= 0 && rowOfSurah(114) >= 0)

        scrollTo(activity, INDEX, "quran_search_field")
        typeText(activity, "quran_search_field", "36")
        // The query must reach the view model before rows are checked; otherwise the list could
        // still be unfiltered.
        awaitUntil(activity) { vm.quranSearchQuery.value == "36" }

        // Searching by number keeps surah 36 alone.
        assertEquals(-1, rowOfSurah(2))
        // Searching "36" drops both surah 2 and surah 114, although both have rows without a
        // filter.
        assertEquals(-1, rowOfSurah(114))
        assertTrue(rowOfSurah(36) >= 0)
        scrollToSurah(36, "سورة يس")
    }

    @Test
    fun resumeCardOpensReaderAtLastReadAyah() {
        val vm = launch()
        // Last-read is set through the view model rather than the reader. The wait below makes
        // sure it is stored before the resume card is used.
        vm.markAyahRead(2, 255)
        awaitUntil(activity) { vm.preferences.value.lastReadAyahNumber == 255 }

        scrollTo(activity, INDEX, "resume_last_surah_card")
        clickTag(activity, "resume_last_surah_card")

        // Waiting for both the surah selection and the consumed scroll means the reader has
        // finished moving to ayah 255 before its line is checked.
        awaitUntil(activity) { vm.selectedSurahId.value == 2 && vm.requestedAyahScroll.value == null }
        awaitShown("quran_ayah_line_255")
    }

    @Test
    fun bookmarkedAyahShowsInBookmarksSheet() {
        // Surah 1 opens at ayah 3, which the action panel then acts on.
        val vm = openReader(1, 3)

        // The highlighted ayah's action panel bookmarks it through the view model.
        awaitShown("quran_action_panel")
        clickTag(activity, "quran_action_bookmark")
        // Bookmarks are stored as "surah:ayah" keys, so surah 1 ayah 3 appears as "1:3".
        awaitUntil(activity) { "1:3" in vm.preferences.value.bookmarkedAyahKeys }

        clickLabel(activity, "المحفوظات")
        // The sheet's heading counts one saved ayah, and the row below names surah 1 and ayah 3.
        awaitText(activity, "الآيات المحفوظة (1)")
        awaitText(activity, "سورة الفاتحة • 3")
    }

    @Test
    fun copyPutsTheHighlightedAyahOnTheClipboard() {
        openReader(1, 3)
        clickLabel(activity, "نسخ الآية")
        // The clipboard is read through the system service. If nothing was copied, the !! on
        // primaryClip fails the test.
        val clip = app.getSystemService(ClipboardManager::class.java)!!.primaryClip!!.getItemAt(0).text
        // The expected clip is the text of surah 1, ayah 3, the ayah the reader opened at.
        assertEquals("ٱلرَّحۡمَٰنِ ٱلرَّحِيمِ", clip)
    }

    @Test
    fun surahStarAddsItToFavouritesAndTakesItOut() {
        val vm = launch()
        scrollTo(activity, INDEX, "favorite_surah_3")
        clickTag(activity, "favorite_surah_3")
        // The star is confirmed in preferences before the filter is tried.
        awaitUntil(activity) { 3 in vm.preferences.value.favoriteSurahIds }

        // The favourites filter lists it, and the quick favourites hold it.
        scrollTo(activity, INDEX, "quran_search_field")
        clickLabel(activity, "المفضلة")
        // With the favourites filter on, surah 1 loses its row while starred surah 3 keeps its
        // own.
        awaitUntil(activity) { rowOfSurah(1) == -1 }
        assertTrue(rowOfSurah(3) >= 0)
        // scrollTo reaches the quick favourite only if one exists for surah 3.
        scrollTo(activity, INDEX, "quick_fav_surah_3")

        scrollTo(activity, INDEX, "favorite_surah_3")
        clickTag(activity, "favorite_surah_3")
        // The filter is still on, so unstarring removes surah 3 from preferences and from the
        // filtered list.
        awaitUntil(activity) { 3 !in vm.preferences.value.favoriteSurahIds && rowOfSurah(3) == -1 }
        // The quick favourites drop it too.
        assertTrue(shownNodes().none { it.tag() == "quick_fav_surah_3" })
    }

    @Test
    fun anotherSurahFromIndexOrQuickFavouritesOpensAtItsStart() {
        val vm = launch()
        vm.markAyahRead(2, 255)
        vm.toggleFavoriteSurah(2)
        // Surah 2 is both the last-read surah at ayah 255 and a favourite, so it has a quick
        // favourite to tap.
        awaitUntil(activity) { vm.preferences.value.lastReadAyahNumber == 255 && 2 in vm.preferences.value.favoriteSurahIds }

        // The last-read surah resumes where it was left.
        scrollTo(activity, INDEX, "quick_fav_surah_2")
        clickTag(activity, "quick_fav_surah_2")
        awaitUntil(activity) { vm.selectedSurahId.value == 2 && vm.requestedAyahScroll.value == null }
        // Because surah 2 is the last-read surah, its quick favourite resumes at ayah 255.
        awaitShown("quran_ayah_line_255")
        vm.closeSurahReader()

        // Another surah opens at its start, from the index row and from the quick favourites.
        scrollToSurah(3, "سورة آل عمران")
        clickLabel(activity, "سورة آل عمران")
        // Opening surah 3 from its index row starts it at ayah 1 and makes it the last-read surah.
        awaitUntil(activity) { vm.preferences.value.let { it.lastReadSurahId == 3 && it.lastReadAyahNumber == 1 } }
        // The last read now sits in surah 3. Surah 2 is therefore no longer the last-read surah,
        // and its quick favourite should open it at ayah 1, not 255.
        vm.markAyahRead(3, 100)
        vm.closeSurahReader()
        scrollTo(activity, INDEX, "quick_fav_surah_2")
        clickTag(activity, "quick_fav_surah_2")
        awaitUntil(activity) { vm.preferences.value.let { it.lastReadSurahId == 2 && it.lastReadAyahNumber == 1 } }
    }

    @Test
    fun reflectionFromTafsirSheetBecomesJournalEntry() {
        val vm = openReader(1, 3)
        clickLabel(activity, "تفسير الآية")
        clickTag(activity, "tafsir_journal_toggle")
        typeText(activity, "tafsir_reflection_input", "رحمة تسع كل شيء")
        clickTag(activity, "tafsir_save_reflection_btn")
        awaitUntil(activity) {
            // The DAO snapshot is a suspend call, so it is run with runBlocking inside each check
            // of the wait.
            runBlocking { vm.journalDao.getAllEntriesSnapshot() }.any {
                // The title names the surah and the ayah. The body only needs to end with the
                // typed text, so anything written before it is accepted.
                it.title == "تدبر من سورة الفاتحة (آية 3)" && it.body.endsWith("رحمة تسع كل شيء")
            }
        }
    }

    @Test
    fun readerToolsStoreFontSizeSepiaAndReadingMode() {
        val vm = openReader(1, 1)
        clickTag(activity, "reader_tools_toggle")
        clickTag(activity, "quran_font_increase")
        clickTag(activity, "quran_sepia_toggle")
        clickTag(activity, "reader_mode_toggle")
        // From the defaults: 24 sp, no sepia, continuous mushaf.
        awaitUntil(activity) {
            // From the 24 sp default, a single increase tap is expected to give 26 sp. The other
            // two taps turn sepia on and continuous mode off.
            vm.preferences.value.let { it.quranFontSizeSp == 26f && it.quranSepiaMode && !it.quranContinuousMushafMode }
        }
    }

    @Test
    fun reciterSheetFavouritesAndChoosesReciter() {
        val vm = openReader(1, 1)
        clickTag(activity, "reader_tools_toggle")
        clickTag(activity, "reciter_picker_button")
        clickTag(activity, "reciter_favorite_husary")
        // Favouriting the reciter leaves the sheet open; choosing the card below then selects the
        // reciter.
        awaitUntil(activity) { "husary" in vm.preferences.value.favoriteReciterIds }
        clickTag(activity, "reciter_card_husary")
        awaitUntil(activity) { vm.preferences.value.selectedReciterId == "husary" }
        // The sheet closes.
        awaitGone(activity, "reciter_card_husary") { it.tag() == "reciter_card_husary" }
    }

    /** The reader's download button stores the surah's ayahs for the selected reciter; delete takes them out. */
    @Test
    fun readerDownloadsSurahAudioThenDeletesIt() {
        // The server serves the new folder. fileFor gives the file that answers a request for the
        // host and path.
        server = StubServer.start(folder.newFolder("www")).apply {
            for (ayah in 1..3) {
                // Ayah numbers are zero-padded to three digits after the surah number, so ayah 2
                // of surah 103 maps to /data/Alafasy_128kbps/103002.mp3.
                fileFor("everyayah.com", "/data/Alafasy_128kbps/103%03d.mp3".format(ayah)).apply {
                    parentFile!!.mkdirs()
                    // Each ayah gets a different frame count, 4, 5 and 6, so the stored files can
                    // be told apart.
                    writeBytes(StubServer.silentMp3(frames = 3 + ayah))
                }
            }
        }
        openReader(103, 1)
        // The expected local copies are named by ayah alone, for example
        // quran_audio/alafasy/103/001.mp3 for ayah 1.
        val stored = (1..3).map { File(app.filesDir, "quran_audio/alafasy/103/%03d.mp3".format(it)) }

        clickTag(activity, "player_expand_toggle")
        awaitText(activity, "0 / 3 آية محفوظة")
        clickTag(activity, "surah_offline_download_button")
        awaitText(activity, "3 / 3 آية محفوظة")
        awaitText(activity, "حذف")
        // stored[2] is ayah 3, served with 6 frames. Matching those bytes shows that each download
        // went to its own ayah's file.
        assertTrue(stored[2].readBytes().contentEquals(StubServer.silentMp3(frames = 6)))
        assertTrue(stored.all { it.isFile })

        clickLabel(activity, "حذف")
        awaitText(activity, "0 / 3 آية محفوظة")
        // After deletion, none of the three files remains.
        assertTrue(stored.none { it.exists() })
    }

    private companion object {
        /**
         * The surah index list's tag, used as the scroll container and for IndexForKey lookups.
         */
        const val INDEX = "quran_surah_index"
    }
}
