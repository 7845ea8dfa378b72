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
package com.example.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import com.example.domain.engine.AmbientSoundState
import com.example.domain.engine.QuranSearchHelper
import com.example.domain.model.AudioPlaybackStatus
import com.example.domain.model.RecitationState
import com.example.domain.model.Reciter
import com.example.domain.model.Surah
import com.example.ui.theme.LocalNoorColors

@Composable
private fun SurahIndexView(
    list: List<Surah>,
    searchQuery: String,
    selectedSurahId: Int,
    selectedAyah: Int,
    downloadedSurahs: Set<String>,
    favoriteSurahIds: Set<Int>,
    reciter: Reciter,
    progress: Float,
    recitationState: RecitationState,
    ambientState: AmbientSoundState,
    onBack: () -> Unit,
    onSurahSelected: (Int, Int) -> Unit,
    onTabChange: (Int) -> Unit,
    onSearch: (String) -> Unit,
    onAyahSelected: (Int, Int) -> Unit,
    onSurahOpen: (Surah, Int?) -> Unit,
    onPlayPause: () -> Unit,
    onSeek: (Float) -> Unit,
    onOpenReciterPicker: () -> Unit,
    initialFilterKey: String? = null,
    onConsumeInitialFilterKey: () -> Unit = {}
) {
    val colors = LocalNoorColors.current
    // This local state survives recomposition but not leaving the composition, so the filter
    // starts again at ALL when the view is recreated.
    var activeFilter by remember { mutableStateOf(QuranFilterMode.ALL) }
    var selectedJuz by remember { mutableIntStateOf(1) }
    var showBookmarks by remember { mutableStateOf(false) }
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

    // Falls back to the first surah when selectedSurahId is not in the list.
    val selectedSurah = remember(selectedSurahId, list) {
        list.firstOrNull { it.id == selectedSurahId } ?: list.first()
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
                .statusBarsPadding(),
            contentPadding = PaddingValues(horizontal = 20.dp, vertical = 16.dp),
            verticalArrangement = Arrangement.spacedBy(14.dp)
        ) {
            surahIndexContent(
                favoriteList = favoriteSurahList,
                searchQuery = searchQuery,
                populatedList = populatedList,
                ayahSearchMatches = ayahSearchMatches,
                colors = colors,
                ambientState = ambientState,
                onBack = onBack,
                showBookmarks = showBookmarks,
                onSetShowBookmarks = { showBookmarks = it },
                downloadedSurahs = downloadedSurahs,
                context = context,
                recitationState = recitationState,
                currentRecSurah = currentRecSurah,
                selectedSurahId = selectedSurahId,
                selectedAyah = selectedAyah,
                reciter = reciter,
                progress = progress,
                onSurahOpen = onSurahOpen,
                onPlayPause = onPlayPause,
                onSeek = onSeek,
                onOpenReciterPicker = onOpenReciterPicker,
                onAyahSelected = onAyahSelected,
                selectedSurah = selectedSurah,
                onSearch = onSearch,
                favoriteSurahIds = favoriteSurahIds,
                activeFilter = activeFilter,
                onSetActiveFilter = { activeFilter = it },
                surahList = list,
                selectedJuz = selectedJuz,
                onSelectedJuzChange = { selectedJuz = it },
                onTabChange = onTabChange
            )
        }
    }

    // Closing the sheet clears the local flag. Opening a bookmark goes through onAyahSelected, and
    // a change of surah goes through onSurahSelected.
    if (showBookmarks) {
        BookmarkedAyahsBottomSheet(
            surahList = list,
            favoriteSurahIds = downloadedSurahs,
            onOpenBookmark = onAyahSelected,
            onOpenSurahIfChanged = onSurahSelected,
            onDismiss = { showBookmarks = false }
        )
    }
}
