/*
 * Picks one of three Quran views from hoisted state and passes every user action up through
 * callbacks. If the surah list is empty it shows a loading or error message and stops. Otherwise
 * it resolves the selected surah and the active reciter, then shows either the reader for that
 * surah or the searchable index. The reciter sheet can be opened from either view and is the only
 * state held here. While a surah is open, it also refreshes that surah's audio download state and
 * handles the system back press.
 */
package com.example.ui.screens

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.example.data.local.CuratedQuranData
import com.example.domain.engine.AmbientSoundState
import com.example.domain.model.QuranAudioDownloadState
import com.example.domain.model.RecitationState
import com.example.domain.model.Reciter
import com.example.domain.model.Surah
import com.example.ui.theme.NoorLightingMode
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.ui.platform.LocalContext
import com.example.domain.engine.QuranSearchHelper
import com.example.domain.model.AudioPlaybackStatus
import com.example.ui.theme.LocalNoorColors
import android.content.Context
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Close
import androidx.compose.material.icons.rounded.MenuBook
import androidx.compose.material.icons.rounded.Search
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.TextButton
import androidx.compose.material3.minimumInteractiveComponentSize
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import com.example.ui.components.ArabicSectionHeader
import com.example.ui.components.LuminousPillBadge
import com.example.ui.components.SanctuaryCard
import com.example.ui.theme.NoorExtendedColors
import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.clickable
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.rounded.Bookmarks
import androidx.compose.material3.Surface
import androidx.compose.ui.draw.clip
import com.example.ui.components.AmbientSoundControlPill
import com.example.ui.components.QuranIndexMiniMediaPlayer
import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.automirrored.rounded.ArrowBack
import androidx.compose.material.icons.automirrored.rounded.MenuBook
import androidx.compose.material.icons.rounded.Bookmark
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.drawscope.rotate
import androidx.compose.foundation.layout.heightIn
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ModalBottomSheet

// Top-level Quran screen: draws the empty state, the surah reader or the surah index, and the reciter sheet.
@Composable
fun QuranSanctuaryScreen(
    selectedSurahId: Int?,
    surahs: List<Surah>,
    isLoading: Boolean,
    statusMessage: String?,
    isTafsirLoading: Boolean,
    tafsirLoadError: String?,
    requestedAyahId: Int?,
    onConsumeRequestedAyahScroll: () -> Unit,
    onRetryTafsir: () -> Unit,
    searchQuery: String,
    lastReadSurahId: Int,
    lastReadAyahNumber: Int,
    fontSize: Float,
    isMushafMode: Boolean,
    sepiaMode: Boolean = false,
    bookmarkedAyahKeys: Set<String>,
    favoriteSurahIds: Set<Int>,
    selectedReciterId: String,
    favoriteReciterIds: Set<String>,
    playbackSpeed: Float,
    recitationState: RecitationState,
    quranAudioDownloadState: QuranAudioDownloadState,
    lightingMode: NoorLightingMode,
    ambientSoundState: AmbientSoundState,
    onCycleLightingMode: () -> Unit,
    onToggleAmbientMute: () -> Unit,
    onToggleReadingMode: () -> Unit,
    onToggleSepiaMode: () -> Unit = {},
    onToggleBookmarkAyah: (Int, Int) -> Unit,
    onToggleFavoriteSurah: (Int) -> Unit,
    onSaveAyahReflection: (String, Int, String, String) -> Unit,
    onMarkAyahRead: (Int, Int) -> Unit,
    onSearchChange: (String) -> Unit,
    onOpenSurah: (Int, Int?) -> Unit,
    onCloseSurah: () -> Unit,
    onAdjustFontSize: (Float) -> Unit,
    onSelectReciter: (Reciter) -> Unit,
    onToggleFavoriteReciter: (String) -> Unit,
    onSetPlaybackSpeed: (Float) -> Unit,
    onCycleRepeatMode: () -> Unit,
    onUpdateHifzLoop: (Boolean, Int, Int, Int, Int) -> Unit,
    onPlayNextAyah: (Surah) -> Unit,
    onPlayPreviousAyah: (Surah) -> Unit,
    onSeekRecitation: (Float) -> Unit,
    onPlayOrToggleAyah: (Surah, Int) -> Unit,
    onStopRecitation: () -> Unit,
    onRefreshQuranAudioDownload: (Surah, Reciter) -> Unit,
    onDownloadQuranSurahAudio: (Surah, Reciter) -> Unit,
    onCancelQuranSurahAudioDownload: (Surah, Reciter) -> Unit,
    onDeleteQuranSurahAudio: (Surah, Reciter) -> Unit,
    initialFilterKey: String? = null,
    onConsumeFilterKey: () -> Unit = {}
) {
    // An empty list stops everything below from running. Because of the early return, the
    // remembered values further down leave composition, so the reciter sheet flag starts again at
    // false once surahs arrive.
    if (surahs.isEmpty()) {
        Box(modifier = Modifier.fillMaxSize().padding(24.dp), contentAlignment = Alignment.Center) {
            Column(verticalArrangement = Arrangement.spacedBy(12.dp), horizontalAlignment = Alignment.CenterHorizontally) {
                // isLoading only matters while the list is empty. Once surahs exist, a reload that
                // is still running does not hide the content.
                if (isLoading) {
                    CircularProgressIndicator(color = MaterialTheme.colorScheme.primary)
                    Text("جارٍ تجهيز المصحف الشريف...")
                } else {
                    // A null statusMessage falls back to the fixed unavailable-data text. Either
                    // message uses the error colour.
                    Text(
                        statusMessage ?: "بيانات المصحف غير متاحة حالياً",
                        color = MaterialTheme.colorScheme.error,
                        textAlign = TextAlign.Center
                    )
                }
            }
        }
        return
    }

    // This is recomputed only when the id or the list changes. A null id, or an id with no match,
    // gives null and so shows the index. For example, selectedSurahId = 2 with no surah of id 2 in
    // the list falls through to the index.
    val selectedSurah = remember(selectedSurahId, surahs) {
        selectedSurahId?.let { surahId -> surahs.firstOrNull { it.id == surahId } }
    }
    // Keyed only on selectedReciterId, because the curated reciter list is read directly rather
    // than passed in. An unknown id falls back to the first curated reciter. first() throws if
    // that list is empty, so the list must have at least one entry.
    val activeReciter = remember(selectedReciterId) {
        CuratedQuranData.reciters.firstOrNull { it.id == selectedReciterId } ?: CuratedQuranData.reciters.first()
    }

    // Local UI state that both views set through onShowReciterSheet. It is cleared only by the
    // sheet's own select and dismiss callbacks.
    var showReciterSheet by remember { mutableStateOf(false) }

    if (selectedSurah != null) {
        // The effect runs again whenever the surah or the reciter changes. For example, switching
        // reciter while reading surah 18 asks for the download state of surah 18 with the new
        // reciter. It is cancelled when the reader leaves composition.
        LaunchedEffect(selectedSurah.id, activeReciter.id) {
            onRefreshQuranAudioDownload(selectedSurah, activeReciter)
        }
        // The handler exists only while the reader is composed, so back closes the surah first. In
        // the index view, back falls through to the enclosing handler.
        BackHandler {
            onCloseSurah()
        }
        // Several callbacks are wrapped to bind selectedSurah, its id or activeReciter. The reader
        // then passes only an ayah id or nothing at all. Both the bound onToggleBookmark and the
        // raw two-argument onToggleBookmarkAyah are passed, so bookmarks can be toggled for other
        // surahs as well.
        SurahReaderView(
            surah = selectedSurah,
            allSurahs = surahs,
            activeReciter = activeReciter,
            fontSize = fontSize,
            isMushafMode = isMushafMode,
            sepiaMode = sepiaMode,
            bookmarkedAyahKeys = bookmarkedAyahKeys,
            favoriteReciterIds = favoriteReciterIds,
            playbackSpeed = playbackSpeed,
            recitationState = recitationState,
            quranAudioDownloadState = quranAudioDownloadState,
            isTafsirLoading = isTafsirLoading,
            tafsirLoadError = tafsirLoadError,
            scrollToAyah = requestedAyahId,
            onConsumeRequestedAyahScroll = onConsumeRequestedAyahScroll,
            onRetryTafsir = onRetryTafsir,
            lightingMode = lightingMode,
            ambientSoundState = ambientSoundState,
            onCycleLightingMode = onCycleLightingMode,
            onToggleAmbientMute = onToggleAmbientMute,
            onToggleReadingMode = onToggleReadingMode,
            // The reader's sepia toggle is the warm (sepia) chip of its reading tools.
            onToggleSepiaMode = onToggleSepiaMode,
            onToggleBookmarkAyah = { ayahId -> onToggleBookmarkAyah(selectedSurah.id, ayahId) },
            onToggleSurahAyahBookmark = onToggleBookmarkAyah,
            onSaveAyahReflection = onSaveAyahReflection,
            onBack = onCloseSurah,
            onOpenSurah = onOpenSurah,
            onMarkAyahRead = { ayahId -> onMarkAyahRead(selectedSurah.id, ayahId) },
            onAdjustFontSize = onAdjustFontSize,
            onSelectReciter = onSelectReciter,
            onOpenReciterPicker = { showReciterSheet = true },
            onSetPlaybackSpeed = onSetPlaybackSpeed,
            onCycleRepeatMode = onCycleRepeatMode,
            onUpdateHifzLoop = onUpdateHifzLoop,
            onPlayNextAyah = { onPlayNextAyah(selectedSurah) },
            onPlayPreviousAyah = { onPlayPreviousAyah(selectedSurah) },
            onSeekRecitation = onSeekRecitation,
            onPlayOrToggleAyah = onPlayOrToggleAyah,
            onStopRecitation = onStopRecitation,
            onDownloadSurahAudio = { onDownloadQuranSurahAudio(selectedSurah, activeReciter) },
            onCancelSurahAudioDownload = { onCancelQuranSurahAudioDownload(selectedSurah, activeReciter) },
            onDeleteSurahAudio = { onDeleteQuranSurahAudio(selectedSurah, activeReciter) }
        )
    } else {
        // The index receives the raw callbacks because no surah is selected here. onOpenSurah
        // takes a surah id and an ayah number (null for no target), and there is no BackHandler
        // in this branch.
        SurahIndexView(
            list = surahs,
            searchQuery = searchQuery,
            lastReadSurahId = lastReadSurahId,
            lastReadAyahNumber = lastReadAyahNumber,
            bookmarkedAyahKeys = bookmarkedAyahKeys,
            favoriteSurahIds = favoriteSurahIds,
            reciter = activeReciter,
            playbackSpeed = playbackSpeed,
            recitationState = recitationState,
            ambientState = ambientSoundState,
            onToggleAmbientMute = onToggleAmbientMute,
            onToggleBookmarkAyah = onToggleBookmarkAyah,
            onToggleFavoriteSurah = onToggleFavoriteSurah,
            onSearch = onSearchChange,
            onOpenSurah = onOpenSurah,
            onPlayOrToggleAyah = onPlayOrToggleAyah,
            onStopRecitation = onStopRecitation,
            onSetPlaybackSpeed = onSetPlaybackSpeed,
            onOpenReciterPicker = { showReciterSheet = true },
            initialFilterKey = initialFilterKey,
            onConsumeInitialFilterKey = onConsumeFilterKey
        )
    }

    // The sheet is composed after either view, so it sits on top of whichever one is showing.
    if (showReciterSheet) {
        // It receives the resolved activeReciter.id, not the raw selectedReciterId. This way a
        // fallback reciter still appears selected. Picking a reciter both reports it and closes
        // the sheet, while toggling a favourite leaves the sheet open.
        ReciterSelectionSheet(
            selectedReciterId = activeReciter.id,
            favoriteReciterIds = favoriteReciterIds,
            onReciterSelected = {
                onSelectReciter(it)
                showReciterSheet = false
            },
            onToggleFavorite = onToggleFavoriteReciter,
            onDismiss = { showReciterSheet = false }
        )
    }

}

/*
 * Renders the Quran surah index. It takes the full surah list and the search, selection, playback
 * and favorites state from its caller, derives filtered and searched lists with remembered
 * computations, and passes everything to surahIndexContent inside a centered, width-capped
 * LazyColumn. Filter mode, selected juz and bookmark-sheet visibility are local state owned here,
 * and their setters go down as lambdas so child content can change them. Search works in two
 * layers: normalized surah names, and an ayah-text scan capped at twenty hits whose surah ids also
 * keep a surah in the list. A bookmarks bottom sheet is drawn over the list while the local flag
 * is set.
 */
@Composable
private fun SurahIndexView(
    list: List<Surah>,
    searchQuery: String,
    lastReadSurahId: Int,
    lastReadAyahNumber: Int,
    bookmarkedAyahKeys: Set<String>,
    favoriteSurahIds: Set<Int>,
    reciter: Reciter,
    playbackSpeed: Float,
    recitationState: RecitationState,
    ambientState: AmbientSoundState,
    onToggleAmbientMute: () -> Unit,
    onToggleBookmarkAyah: (Int, Int) -> Unit,
    onToggleFavoriteSurah: (Int) -> Unit,
    onSearch: (String) -> Unit,
    onOpenSurah: (Int, Int?) -> Unit,
    onPlayOrToggleAyah: (Surah, Int) -> Unit,
    onStopRecitation: () -> Unit,
    onSetPlaybackSpeed: (Float) -> Unit,
    onOpenReciterPicker: () -> Unit,
    initialFilterKey: String? = null,
    onConsumeInitialFilterKey: () -> Unit = {}
) {
    val colors = LocalNoorColors.current
    // This local state survives recomposition but not leaving the composition, so the filter
    // starts again at ALL when the view is recreated.
    // The holders are kept as objects too, so the list content can write them directly.
    val activeFilterState = remember { mutableStateOf(QuranFilterMode.ALL) }
    var activeFilter by activeFilterState
    val selectedJuzState = remember { mutableIntStateOf(1) }
    val selectedJuz by selectedJuzState
    val showBookmarksState = remember { mutableStateOf(false) }
    var showBookmarks by showBookmarksState
    val context = LocalContext.current

    // Keyed on initialFilterKey, so each new key is applied once, and the caller is told to
    // consume it so the same key is not applied again. Null and unknown keys do nothing. For
    // example, "recitations" sets the ALL filter and also opens the reciter picker.
    LaunchedEffect(initialFilterKey) {
        when (initialFilterKey) {
            "favorites" -> {
                activeFilter = QuranFilterMode.FAVORITES
                onConsumeInitialFilterKey()
            }
            "by_juz" -> {
                activeFilter = QuranFilterMode.BY_JUZ
                onConsumeInitialFilterKey()
            }
            "recitations" -> {
                activeFilter = QuranFilterMode.ALL
                onOpenReciterPicker()
                onConsumeInitialFilterKey()
            }
        }
    }

    // Builds one search string per surah id: the normalized Arabic name and subtitle joined by a
    // space. It is rebuilt only when the list changes.
    val surahAyahIndex = remember(list) {
        list.associate { surah ->
            surah.id to (
                QuranSearchHelper.normalizeArabicForSearch(surah.nameArabic) +
                    " " +
                    QuranSearchHelper.normalizeArabicForSearch(surah.subtitleArabic)
                )
        }
    }
    val normalizedSearchQuery = remember(searchQuery) {
        QuranSearchHelper.normalizeArabicForSearch(searchQuery)
    }
    // Normalized queries shorter than two characters skip the ayah scan. The scan walks surahs and
    // ayahs in list order and stops at 20 matches: the inner break leaves the ayah loop and the
    // outer check leaves the surah loop. A query matching 15 ayahs in surah 2 and 10 in surah 3
    // yields all 15 from surah 2 plus the first 5 from surah 3.
    val ayahSearchMatches = remember(normalizedSearchQuery, list) {
        if (normalizedSearchQuery.length < 2) emptyList() else {
            val results = mutableListOf<AyahSearchMatch>()
            for (surah in list) {
                for (ayah in surah.ayahs) {
                    if (QuranSearchHelper.matchesArabicQuery(ayah.arabicText, normalizedSearchQuery)) {
                        results.add(AyahSearchMatch(surah, ayah))
                        if (results.size >= 20) break
                    }
                }
                if (results.size >= 20) break
            }
            results
        }
    }

    // Applies the filter mode first, then narrows by search. A surah survives the search if its
    // indexed text contains the normalized query, if the trimmed raw query equals its id as text
    // (typing 36 keeps surah 36), or if one of the capped ayah matches belongs to it. An empty
    // normalized query returns the filter result unchanged.
    val populatedList = remember(activeFilter, selectedJuz, list, favoriteSurahIds, normalizedSearchQuery, surahAyahIndex, ayahSearchMatches) {
        val filtered = when (activeFilter) {
            QuranFilterMode.FAVORITES -> list.filter { favoriteSurahIds.contains(it.id) }
            QuranFilterMode.MECCAN -> list.filter { it.revelationTypeArabic.contains("مكية") }
            QuranFilterMode.MEDINAN -> list.filter { it.revelationTypeArabic.contains("مدنية") }
            QuranFilterMode.VIRTUES -> list.filter { it.id in QuranSearchHelper.virtueSurahIds }
            // selectedJuz starts at 1, and only surah ids inside the range returned for that juz
            // are kept.
            QuranFilterMode.BY_JUZ -> {
                val juzRange = QuranSearchHelper.surahRangeForJuz(selectedJuz)
                list.filter { it.id in juzRange }
            }
            QuranFilterMode.ALL -> list
        }
        if (normalizedSearchQuery.isEmpty()) return@remember filtered
        // The id comparison uses the raw trimmed query, not the normalized one.
        val trimmedQuery = searchQuery.trim()
        val matchingSurahIds = ayahSearchMatches.map { it.surah.id }.toSet()
        filtered.filter { surah ->
            val haystack = surahAyahIndex[surah.id].orEmpty()
            haystack.contains(normalizedSearchQuery) ||
                trimmedQuery == surah.id.toString() ||
                matchingSurahIds.contains(surah.id)
        }
    }

    // Falls back to the first surah when lastReadSurahId is not in the list.
    val selectedSurah = remember(lastReadSurahId, list) {
        list.firstOrNull { it.id == lastReadSurahId } ?: list.first()
    }
    // Follows the surah that is actually playing, falling back to the selected one
    val currentRecSurah = remember(recitationState.surahId, recitationState.status, selectedSurah, list) {
        if (recitationState.status != AudioPlaybackStatus.IDLE) {
            list.firstOrNull { it.id == recitationState.surahId } ?: selectedSurah
        } else {
            selectedSurah
        }
    }
    // Built from the whole list, so this favorites list ignores both the active filter and the
    // search.
    val favoriteSurahList = remember(favoriteSurahIds, list) {
        if (favoriteSurahIds.isEmpty()) emptyList() else list.filter { it.id in favoriteSurahIds }
    }

    // Caps the column at 720dp and centers it, so on wider screens the extra space falls evenly on
    // both sides.
    Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.TopCenter) {
        LazyColumn(
            modifier = Modifier
                .widthIn(max = 720.dp)
                .fillMaxSize()
                .statusBarsPadding()
                .testTag("quran_surah_index"),
            contentPadding = PaddingValues(horizontal = 20.dp, vertical = 16.dp),
            verticalArrangement = Arrangement.spacedBy(14.dp)
        ) {
            // Opening a surah from the list goes out through onOpenSurah with its id, and the
            // mini player plays the surah that is playing, or else the selected one.
            surahIndexContent(
                colors = colors,
                bookmarkedAyahKeys = bookmarkedAyahKeys,
                showBookmarksSheet = showBookmarksState,
                filterMode = activeFilterState,
                juzNumbers = (1..30).toList(),
                selectedJuz = selectedJuzState,
                recitationState = recitationState,
                miniPlayerSurah = currentRecSurah,
                lastReadSurahId = lastReadSurahId,
                reciter = reciter,
                playbackSpeed = playbackSpeed,
                quickFavorites = favoriteSurahList,
                onPlayOrToggleAyah = onPlayOrToggleAyah,
                onStopRecitation = onStopRecitation,
                onSetPlaybackSpeed = onSetPlaybackSpeed,
                onAmbientClick = onToggleAmbientMute,
                onOpenReciterPicker = onOpenReciterPicker,
                onSurahClick = { surah, ayahNumber -> onOpenSurah(surah.id, ayahNumber) },
                onOpenSurah = onOpenSurah,
                onToggleFavoriteSurah = onToggleFavoriteSurah,
                lastAyahNumber = lastReadAyahNumber,
                lastReadSurah = selectedSurah,
                searchQuery = searchQuery,
                onSearchQueryChange = onSearch,
                ayahSearch = ayahSearchMatches,
                ambientState = ambientState,
                selectedFilters = setOf(activeFilter),
                surahs = populatedList,
                context = context
            )
        }
    }

    // Closing the sheet clears the local flag. Opening a bookmark goes through onOpenSurah, and
    // removing one goes through onToggleBookmarkAyah.
    if (showBookmarks) {
        BookmarkedAyahsBottomSheet(
            surahs = list,
            bookmarkedAyahKeys = bookmarkedAyahKeys,
            onSelectBookmark = onOpenSurah,
            onRemoveBookmark = onToggleBookmarkAyah,
            onDismiss = { showBookmarks = false }
        )
    }
}

/*
 * Builds the scrollable content of a Quran index screen as a fixed sequence of lazy-list items,
 * driven by state and callbacks that the caller supplies. Opening a surah or resuming always goes
 * out through the callbacks. The only state this code writes itself is filterMode, through the
 * filter buttons. Some sections depend on the inputs: favourites need a non-empty list and a blank
 * query, ayah matches need at least one match, and an empty surah list swaps the list for a single
 * empty-state card. The order of the item calls is the order on screen.
 */
// LazyColumn content of SurahIndexView: header, mushaf button, playback, resume card,
// quick favourites, search field, filter row, ayah search results and the surah list.
private fun LazyListScope.surahIndexContent(
    // Filter and favourites state
    colors: NoorExtendedColors,
    bookmarkedAyahKeys: Set<String>,
    showBookmarksSheet: MutableState<Boolean>,
    filterMode: MutableState<QuranFilterMode>,
    juzNumbers: List<Int>,
    selectedJuz: MutableIntState,
    // Resume/Favorite Logic
    recitationState: RecitationState,
    miniPlayerSurah: Surah,
    lastReadSurahId: Int,
    reciter: Reciter,
    playbackSpeed: Float,
    quickFavorites: List<Surah>,
    onPlayOrToggleAyah: (Surah, Int) -> Unit,
    onStopRecitation: () -> Unit,
    onSetPlaybackSpeed: (Float) -> Unit,
    onAmbientClick: () -> Unit,
    onOpenReciterPicker: () -> Unit,
    onSurahClick: (Surah, Int) -> Unit,
    onOpenSurah: (Int, Int?) -> Unit,
    onToggleFavoriteSurah: (Int) -> Unit,
    lastAyahNumber: Int,
    lastReadSurah: Surah,
    // Search State
    searchQuery: String,
    onSearchQueryChange: (String) -> Unit,
    ayahSearch: List<AyahSearchMatch>,
    // Engines / Context
    ambientState: AmbientSoundState,
    selectedFilters: Set<QuranFilterMode>,
    surahs: List<Surah>,
    context: Context
) {
    // ── Header ──────────────────────────────────────────────────────────────
    item {
        ArabicSectionHeader(
            title = "المُصْحَفُ وَالتَّدَبُّر",
            subtitle = "المصحف الشريف كاملاً، تلاوة خاشعة، وحفظ موضع القراءة"
        ) {
            // Passes showBookmarksSheet and bookmarkedAyahKeys only to the header section; no
            // other item in this list receives them.
            bookmarksButtonRow(colors, ambientState, onAmbientClick, showBookmarksSheet, bookmarkedAyahKeys)
        }
    }

    // ── Mushaf Button ────────────────────────────────────────────────────────
    item {
        // Remembered with the item scope and context as keys, so the click lambda is rebuilt only
        // when one of them changes, not on every recomposition.
        val openMushafAction = remember(this, context) { { openTanzil(context) } }
        TextButton(
            onClick = openMushafAction,
            modifier = Modifier.fillMaxWidth()
        ) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Icon(Icons.Rounded.MenuBook, null, modifier = Modifier.size(18.dp))
                Spacer(Modifier.width(8.dp))
                Text("فتح المصحف الشريف (الهيكل الأساسي)")
            }
        }
    }

    // ── Reading and Playback ────────────────────────────────────────────────
    item {
        // Receives both lastReadSurahId and lastAyahNumber; they are separate parameters and need
        // not be equal.
        surahItem(
            recitationState,
            miniPlayerSurah,
            lastReadSurahId,
            lastAyahNumber,
            reciter,
            playbackSpeed,
            onPlayOrToggleAyah,
            onStopRecitation,
            onSetPlaybackSpeed,
            onOpenReciterPicker,
            { _, ayahNumber -> onSurahClick(miniPlayerSurah, ayahNumber) }
        )
    }

    // ── Standard Resume ─────────────────────────────────────────────────────
    item {
        // The keys are exactly the three captured values, so a new resume target gives a fresh
        // lambda while an unchanged one keeps the same instance.
        val resumeAction = remember(onSurahClick, lastReadSurah, lastAyahNumber) {
            { openSurahAt(onSurahClick, lastReadSurah, lastAyahNumber) }
        }
        // Positional arguments are the modifier, the click action and a true flag; the test tag
        // lets UI tests find this card.
        SanctuaryCard(
            Modifier.fillMaxWidth().testTag("resume_last_surah_card"),
            resumeAction,
            true
        ) {
            sanctuaryCardBody(lastReadSurah, lastAyahNumber, colors)
        }
    }

    // ── Favorites ───────────────────────────────────────────────────────────
    if (quickFavorites.isNotEmpty() && searchQuery.isBlank()) {
        // Emitted only when there are quick favourites and the query is blank, and a
        // whitespace-only query also counts as blank, so typing any visible character hides this
        // row.
        item {
            Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
                Text(
                    "سورك المفضلة",
                    color = colors.goldPrimary,
                    style = MaterialTheme.typography.labelLarge,
                    fontWeight = FontWeight.Bold
                )
                LazyRow(
                    horizontalArrangement = Arrangement.spacedBy(8.dp)
                ) {
                    // Each button is keyed by its surah id, so its state follows the surah if the
                    // list reorders; a duplicated id in quickFavorites would throw, because
                    // lazy-list keys must be unique.
                    // A favourite resumes at lastAyahNumber only when it is the last-read surah.
                    items(quickFavorites.size, key = { "quick_fav_${quickFavorites[it].id}" }) { index ->
                        SurahIndexSurahChip(quickFavorites, colors, lastReadSurah.id, lastAyahNumber, onOpenSurah).invoke(this, index)
                    }
                }
            }
        }
    }

    // ── Main Search Controls ────────────────────────────────────────────────
    item {
        // The field is controlled: its text comes from searchQuery, so typed input shows only
        // after the caller passes the new query back in.
        OutlinedTextField(
            value = searchQuery,
            onValueChange = onSearchQueryChange,
            modifier = Modifier
                .fillMaxWidth()
                .testTag("quran_search_field"),
            placeholder = { Text("ابحث عن سورة أو كلمة في القرآن") },
            leadingIcon = { Icon(Icons.Rounded.Search, null) },
            trailingIcon = {
                if (searchQuery.isNotEmpty()) {
                    // Shown only while the query is non-empty; it clears the field by reporting an
                    // empty string through the same callback.
                    IconButton(
                        onClick = { onSearchQueryChange("") },
                        modifier = Modifier.minimumInteractiveComponentSize()
                    ) {
                        Icon(Icons.Rounded.Close, "إلغاء")
                    }
                }
            },
            singleLine = true,
            shape = RoundedCornerShape(18.dp),
            colors = OutlinedTextFieldDefaults.colors(
                focusedBorderColor = colors.goldPrimary,
                unfocusedBorderColor = colors.glassBorder,
                focusedContainerColor = colors.glassSurface,
                unfocusedContainerColor = colors.glassSurface
            )
        )
    }

    // ── Filter Row ──────────────────────────────────────────────────────────
    item {
        Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
            LazyRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                val filterModes = QuranFilterMode.entries
                // The keys are the enum constant names, which are always unique, so each filter
                // button keeps a stable identity.
                items(filterModes.size, key = { filterModes[it].name }) { index ->
                    val mode = filterModes[index]
                    // A click writes the mode straight into the shared MutableState, and the juz
                    // panel's visibility below reads that same state.
                    TextButton(
                        onClick = { filterMode.value = mode }
                    ) {
                        Text(mode.labelArabic)
                    }
                }
            }
            // The juz panel animates in only while BY_JUZ is selected. selectedJuz is owned by the
            // caller, so the chosen juz survives the panel being hidden and shown again.
            AnimatedVisibility(visible = filterMode.value == QuranFilterMode.BY_JUZ) {
                juzPanel(colors, surahs, { surahId, ayahNumber -> surahs.firstOrNull { it.id == surahId }?.let { onSurahClick(it, ayahNumber) } }, selectedJuz, this)
            }
        }
    }

    // ── Search Results ───────────────────────────────────────────────────────
    if (ayahSearch.isNotEmpty()) {
        item {
            // The badge text includes the match count, for example three matches show "(3)".
            LuminousPillBadge("نتائج الآيات المطابقة (${ayahSearch.size})", icon = Icons.Rounded.Search)
        }
        // The key joins the surah id and the ayah number within the surah, so surah id X and ayah
        // 255 give match_X_255. Two matches for the same ayah of the same surah would produce a
        // duplicate key.
        items(ayahSearch.size, key = { "match_${ayahSearch[it].surah.id}_${ayahSearch[it].ayah.numberInSurah}" }) { index ->
            val match = ayahSearch[index]
            // Unlike the surah list and favourites, a match opens its surah at the matched ayah.
            TextButton(
                onClick = { onSurahClick(match.surah, match.ayah.numberInSurah) }
            ) {
                Text(match.surah.nameArabic)
            }
        }
    }

    // ── Main Surah List ─────────────────────────────────────────────────────
    if (surahs.isEmpty()) {
        // When the surah list is empty, one card replaces the whole list. filterMode is passed in
        // so the card can take the active mode into account.
        item {
            SanctuaryCard(modifier = Modifier.fillMaxWidth()) {
                EmptyStateText(colors, filterMode.value)
            }
        }
    } else {
        // Surah ids are used directly as keys, so they must be unique within surahs.
        items(surahs.size, key = { surahs[it].id }) { index ->
            val surah = surahs[index]
            // A surah resumes at lastAyahNumber only when it is the last-read surah; the star
            // adds it to or removes it from the favourites.
            Row(verticalAlignment = Alignment.CenterVertically) {
                TextButton(
                    onClick = OpenSurahWithResume(surah, lastReadSurah.id, lastAyahNumber, onOpenSurah),
                    modifier = Modifier.weight(1f)
                ) {
                    Column(modifier = Modifier.fillMaxWidth()) {
                        Text(surah.nameArabic)
                    }
                }
                IconButton(
                    onClick = ToggleFavoriteSurahAction(onToggleFavoriteSurah, surah),
                    modifier = Modifier.testTag("favorite_surah_${surah.id}")
                ) {
                    FavoriteIconContent(quickFavorites.any { it.id == surah.id }, colors).invoke()
                }
            }
        }
    }

    // Bottom spacing
    item {
        // A closing spacer leaves room below the last row, so it doesn't sit flush against the end
        // of the list.
        Spacer(Modifier.height(24.dp))
    }
}

/*
 * Builds parts of a Quran surah index screen. One row holds a bookmarks pill showing the bookmark
 * count and an ambient-sound pill; tapping the bookmarks pill flips a shared MutableState that the
 * caller reads to show its bookmarks sheet. Each surah row works out which ayah it stands on and
 * binds that ayah into the play callbacks it passes to the mini media player. A helper opens the
 * Tanzil site in an external viewer.
 */
/**
 * Lays the bookmarks pill and the compact ambient-sound pill side by side, 6 dp apart and centred
 * vertically.
 */
@Composable
private fun bookmarksButtonRow(
    colors: NoorExtendedColors,
    ambientState: AmbientSoundState,
    onToggleAmbientSound: () -> Unit,
    showBookmarksSheet: MutableState<Boolean>,
    bookmarks: Set<String>
) {
    Row(
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(6.dp)
    ) {
        // Bookmarks button
        Surface(
            color = colors.glassSurface,
            shape = CircleShape,
            modifier = Modifier
                .minimumInteractiveComponentSize()
                .clip(CircleShape)
                .clickable {
                    // Only sets the flag to true; hiding the sheet again is left to whoever owns
                    // showBookmarksSheet.
                    showBookmarksSheet.value = true
                }
                .testTag("index_bookmarks_button")
        ) {
            Row(
                verticalAlignment = Alignment.CenterVertically,
                modifier = Modifier.padding(horizontal = 10.dp, vertical = 7.dp),
                horizontalArrangement = Arrangement.spacedBy(4.dp)
            ) {
                Icon(
                    imageVector = Icons.Rounded.Bookmarks,
                    contentDescription = "الآيات المحفوظة",
                    tint = colors.goldPrimary,
                    modifier = Modifier.size(16.dp)
                )
                // Shows the size of the set, so each distinct key counts once; an empty set shows
                // 0.
                Text(
                    text = bookmarks.size.toString(),
                    style = MaterialTheme.typography.labelMedium,
                    fontWeight = FontWeight.Bold,
                    color = colors.goldPrimary
                )
            }
        }
        // Toggling is delegated entirely to onToggleAmbientSound; the pill only renders
        // ambientState.
        AmbientSoundControlPill(
            soundState = ambientState,
            onToggleMute = onToggleAmbientSound,
            compact = true
        )
    }
}

// Opens the Tanzil website; failures (e.g. no browser) are ignored
private fun openTanzil(context: Context) {
    runCatching {
        context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://tanzil.net")))
    }
}

/**
 * Forwards the surah's id rather than the Surah object, with the ayah unchanged.
 */
private fun playFromIndexAt(onPlayFromIndex: (Int, Int) -> Unit, surah: Surah, ayah: Int) {
    onPlayFromIndex(surah.id, ayah)
}

/**
 * Renders one surah entry whose play actions start at the ayah chosen below.
 */
@Composable
private fun LazyItemScope.surahItem(
    state: RecitationState,
    surah: Surah,
    lastReadSurahId: Int,
    lastReadAyahNumber: Int,
    selectedReciter: Reciter,
    playbackSpeed: Float,
    onPlaySurah: (Surah, Int) -> Unit,
    onStopAudio: () -> Unit,
    onSetAudioSpeed: (Float) -> Unit,
    onOpenReciterPicker: () -> Unit,
    onOpenSurahAt: (Int, Int) -> Unit
) {
    // Live playback of this surah wins, then the user's selection, else ayah 1. For example, while
    // surah 2 plays at ayah 40 its row shows 40 even if ayah 5 is selected. If the status is IDLE
    // and surah 2 is selected at ayah 5, it shows 5. Any other surah shows 1.
    val displayAyah = if (state.status != AudioPlaybackStatus.IDLE && state.surahId == surah.id) {
        state.ayahNumber
    } else if (surah.id == lastReadSurahId) {
        lastReadAyahNumber
    } else {
        1
    }

    // Keyed on displayAyah so the lambda is rebuilt when the ayah changes; otherwise play would
    // start from a stale ayah.
    val handlePlaySurah = remember(onPlaySurah, surah, displayAyah) {
        { onPlaySurah(surah, displayAyah) }
    }
    val handlePlayFromIndex = remember(onOpenSurahAt, surah, displayAyah) {
        { onOpenSurahAt(surah.id, displayAyah) }
    }

    // Passes the bound lambdas in place of the raw callbacks, so the player never chooses the ayah
    // itself.
    QuranIndexMiniMediaPlayer(
        activeSurah = surah,
        activeReciter = selectedReciter,
        recitationState = state,
        speed = playbackSpeed,
        onPlayOrToggle = handlePlaySurah,
        onStop = onStopAudio,
        onSetSpeed = onSetAudioSpeed,
        onOpenReciterPicker = onOpenReciterPicker,
        onOpenSurah = handlePlayFromIndex
    )
}

/*
 * Renders two parts of the Quran sanctuary screen: a summary of where reading last stopped, and a
 * juz picker. Both read surah metadata from Surah and get positions from QuranSearchHelper: the
 * juz that holds the last-read ayah, and the surah id and ayah where a chosen juz starts. The
 * caller owns the juz selection as a MutableIntState. Tapping a chip writes to it, which
 * recomputes the start location and its surah, and the card passes that pair to onGoToJuz.
 */
// Card body for the last-read surah: name, stopping ayah and its juz.
@Composable
private fun sanctuaryCardBody(surah: Surah,lastReadAyah: Int,colors: NoorExtendedColors) {
    Row(
        modifier = Modifier.fillMaxWidth(),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.SpaceBetween

    ){
        // The weight lets the text column take all space the fixed 32dp icon leaves, so long surah
        // names push against the icon rather than past it.
        Column(modifier = Modifier.weight(1f)) {
            LuminousPillBadge(
                text = "متابعة التلاوة الأخيرة",
                icon = Icons.Rounded.Bookmark,
            )
            Spacer(modifier = Modifier.height(8.dp))

            Text(
                text = surah.nameArabic,
                color = colors.textPrimary,
                style = MaterialTheme.typography.headlineLarge,
            )
            // The juz is looked up on every recomposition from the surah id and ayah number, so it
            // stays correct whenever lastReadAyah changes.
            Text(
                text = "توقفت عند الآية $lastReadAyah • الجزء ${QuranSearchHelper.lookupJuzForAyah(surah.id, lastReadAyah)}",
                color = colors.textSecondary,
                style = MaterialTheme.typography.bodyMedium
            )
        }

        Icon(
            imageVector = Icons.AutoMirrored.Rounded.MenuBook,
            contentDescription = "فتح السورة",
            tint = colors.goldPrimary,
            modifier = Modifier.size(32.dp)
        )
    }
}

// Juz panel: a row of juz chips and a card that opens the start of the chosen juz.
@Composable
private fun juzPanel(
    colors: NoorExtendedColors, surahs: List<Surah>,
    onGoToJuz: (Int, Int) -> Unit, selectedJuz: MutableIntState, contentVisibilityScope: AnimatedVisibilityScope
){


    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
        // Horizontal row of juz chips
        LazyRow(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
            // Keys are the juz numbers themselves, which are unique and stable. A click writes
            // straight into the caller's state, so the selection is shared with the caller and
            // drives the card below.
            items((1..30).toList(), key = { it }) { juz ->
                LuminousPillBadge(
                    text = "جزء $juz",
                    modifier = Modifier
                        .clickable { selectedJuz.intValue = juz },
                )
            }
        }

        // The starting position card
        val start = remember(selectedJuz.intValue) {
            // The result is used as a pair: first is a surah id, second an ayah number. It is
            // recomputed only when the selected juz changes.
            QuranSearchHelper.juzStartLocation(selectedJuz.intValue)
        }
        // The lookup is null when no surah in the list has that id, for example while surahs is
        // still empty.
        val startSurah = remember(start.first, surahs) { surahs.find { it.id == start.first } }
        // Returning from the Column lambda skips only the card, so the chip row still shows when
        // the start surah is missing.
        startSurah ?: return@Column
        // The click forwards the same surah id and ayah shown in the card, so the destination
        // always matches the label.
        SanctuaryCard(
            modifier = Modifier
                .fillMaxWidth()
                .testTag("open_juz_start_button"),
            onClick = { onGoToJuz(start.first, start.second) },
            true
        ) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.SpaceBetween
            ) {
                Column {
                    Text(
                        text = "بداية الجزء ${selectedJuz.intValue}",
                        color = colors.goldPrimary,
                        style = MaterialTheme.typography.labelMedium
                    )
                    // The early return above guarantees startSurah is non-null here.
                    val nameArabic = startSurah.nameArabic
                    Text(
                        text = "$nameArabic - آية ${start.second}",
                        color = colors.textPrimary,
                        style = MaterialTheme.typography.bodyMedium
                    )
                }
                // AutoMirrored icons flip with the layout direction, so the arrow points the
                // reading way in right-to-left layouts.
                Icon(
                    imageVector = Icons.AutoMirrored.Rounded.ArrowBack,
                    contentDescription = "الانتقال",
                    tint = colors.goldPrimary
                )
            }
        }
    }
}

/*
 * Three private composables draw parts of the surah list: a prompt row for reading from the start
 * of a juz, the empty-list message, and a framed surah number. The two ColumnScope extensions can
 * only be called from inside a Column. Colors are passed in or read from LocalNoorColors, and all
 * numbers are shown in Arabic-Indic digits through QuranSearchHelper.
 */
/** Row offering to start reading from the first surah and ayah of the selected juz. */
@Composable
private fun ColumnScope.SurahProgressRow(surah: Surah, index: Int, colors: NoorExtendedColors, activeIndex: Int) {
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // activeIndex is shown as the juz number and index as the ayah number, both converted to
        // Arabic-Indic digits. weight(1f) gives the text all the width the icon leaves over, so
        // long surah names wrap instead of pushing the icon off the row.
        Text(
            text = "بدء القراءة من أول الجزء ${QuranSearchHelper.toArabicIndicDigits(activeIndex)}: ${surah.nameArabic} (آية ${QuranSearchHelper.toArabicIndicDigits(index)})",
            color = colors.goldPrimary,
            style = MaterialTheme.typography.labelLarge,
            modifier = Modifier.weight(1f)
        )
        // The icon is fixed at 20dp and always stays at the row's end. Its contentDescription
        // gives screen readers the action.
        Icon(
            imageVector = Icons.AutoMirrored.Rounded.MenuBook,
            contentDescription = "قراءة من بداية الجزء",
            tint = colors.goldPrimary,
            modifier = Modifier.size(20.dp)
        )
    }
}

/**
 * Shows a hint about the star button when the favorites filter gives an empty list; for every
 * other filter mode it reports that no surah matched the search.
 */
@Composable
private fun ColumnScope.EmptyStateText(colors: NoorExtendedColors, filterMode: QuranFilterMode) {
    Text(
        text = if (filterMode == QuranFilterMode.FAVORITES) {
            "لم تضف سوراً للمفضلة بعد. اضغط على نجمة أي سورة لإضافتها هنا."
        } else {
            "لم يُعثر على سورة مطابقة لبحثك."
        },
        color = colors.textSecondary,
        style = MaterialTheme.typography.bodyMedium,
        textAlign = TextAlign.Center,
        modifier = Modifier.fillMaxWidth()
    )
}

/** Surah number in Arabic-Indic digits, framed by two outlined squares, one turned by 45 degrees. */
@Composable
private fun SurahNumberMedallion(number: Int) {
    val colors = LocalNoorColors.current
    Box(
        contentAlignment = Alignment.Center,
        modifier = Modifier.size(48.dp)
    ) {
        Canvas(modifier = Modifier.fillMaxSize()) {
            // The side is 0.66 of the smaller dimension so the square still fits once turned. In
            // the 48dp box the side is about 31.7dp, and its diagonal, about 44.8dp, stays inside
            // 48dp.
            val side = size.minDimension * 0.66f
            val topLeft = Offset((size.width - side) / 2f, (size.height - side) / 2f)
            rotate(degrees = 0f) {
                drawRect(
                    color = colors.goldPrimary.copy(alpha = 0.55f),
                    topLeft = topLeft,
                    size = Size(side, side),
                    style = Stroke(width = 1.4.dp.toPx())
                )
            }
            // DrawScope.rotate pivots on the canvas center by default, so this square shares the
            // first one's center and the two together form an eight-pointed outline.
            rotate(degrees = 45f) {
                drawRect(
                    color = colors.goldPrimary.copy(alpha = 0.55f),
                    topLeft = topLeft,
                    size = Size(side, side),
                    style = Stroke(width = 1.4.dp.toPx())
                )
            }
        }
        // The Text comes after the Canvas in the Box, so it is drawn on top of the squares and
        // centered by contentAlignment.
        Text(
            text = QuranSearchHelper.toArabicIndicDigits(number),
            color = colors.goldPrimary,
            fontWeight = FontWeight.Bold,
            style = MaterialTheme.typography.labelLarge
        )
    }
}

/*
 * Shows a modal bottom sheet listing the curated reciters with favorites moved to the top, and
 * reports taps back through callbacks. The caller owns the selected id and the favorite set; this
 * code only reads them and reports selections, star toggles and dismissal. The list reorders once
 * the caller passes an updated favorite set. Two small helpers write new values into Compose state
 * holders.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun ReciterSelectionSheet(
    selectedReciterId: String,
    favoriteReciterIds: Set<String>,
    onReciterSelected: (Reciter) -> Unit,
    onToggleFavorite: (String) -> Unit,
    onDismiss: () -> Unit
) {
    val colors = LocalNoorColors.current
    // Favorites first; the stable sort keeps the curated order within each group.
    val sortedReciters = remember(favoriteReciterIds) {
        CuratedQuranData.reciters.sortedWith(
            compareByDescending<Reciter> { it.id in favoriteReciterIds }
        )
    }

    ModalBottomSheet(
        onDismissRequest = onDismiss,
        containerColor = MaterialTheme.colorScheme.surface
    ) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 20.dp, vertical = 12.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp)
        ) {
            Text("اختيار القارئ والمفضلة", color = colors.textPrimary, style = MaterialTheme.typography.headlineMedium)
            Text(
                text = "اضغط على النجمة لحفظ قرائك المفضلين للوصول السريع، مع بث خارجي مباشر لتلاوات القراء.",
                color = colors.textSecondary,
                style = MaterialTheme.typography.bodyMedium
            )
            // Capped at 420dp so a long list scrolls inside the sheet instead of stretching it.
            LazyColumn(
                modifier = Modifier
                    .fillMaxWidth()
                    .heightIn(max = 420.dp),
                contentPadding = PaddingValues(bottom = 20.dp),
                verticalArrangement = Arrangement.spacedBy(10.dp)
            ) {
                // Keying by id lets rows keep their identity when a star toggle moves them; ids
                // must be unique, since duplicate keys make LazyColumn throw.
                items(sortedReciters, key = { it.id }) { reciter ->
                    ReciterItem(
                        reciter = reciter,
                        selected = selectedReciterId == reciter.id,
                        favorited = reciter.id in favoriteReciterIds,
                        onClick = { onReciterSelected(reciter) },
                        onToggleFavorite = { onToggleFavorite(reciter.id) },
                        colors = colors
                    )
                }
            }
        }
    }
}

/**
 * Writes through the MutableState so composables reading it recompose.
 */
private fun setFilterMode(state: MutableState<QuranFilterMode>, value: QuranFilterMode) {
    state.value = value
}

/**
 * Uses intValue so the int is stored without boxing.
 */
private fun setIntValue(state: MutableIntState, value: Int) {
    state.intValue = value
}

/**
 * Opens the surah at the given ayah through the list's click callback.
 */
private fun openSurahAt(onSurahClick: (Surah, Int) -> Unit, surah: Surah, ayahNumber: Int) {
    onSurahClick(surah, ayahNumber)
}

/**
 * One reciter card of the sheet: tapping it selects the reciter, the star toggles it as favourite.
 */
@Composable
private fun ReciterItem(
    reciter: Reciter,
    selected: Boolean,
    favorited: Boolean,
    onClick: () -> Unit,
    onToggleFavorite: () -> Unit,
    colors: NoorExtendedColors
) {
    SanctuaryCard(
        modifier = Modifier.fillMaxWidth().testTag("reciter_card_${reciter.id}"),
        onClick = onClick,
        selected = selected,
        content = ReciterCardContent({ onToggleFavorite() }, reciter, colors, selected, favorited)
    )
}
