/*
 * Builds the scrollable content of a Quran index screen as a fixed sequence of lazy-list items,
 * driven by state and callbacks that the caller supplies. Opening a surah or resuming always goes
 * out through the callbacks. The only state this code writes itself is filterMode, through the
 * filter buttons. Some sections depend on the inputs: favourites need a non-empty list and a blank
 * query, ayah matches need at least one match, and an empty surah list swaps the list for a single
 * empty-state card. The order of the item calls is the order on screen.
 */
package com.example.ui.screens

import android.content.Context
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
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
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.minimumInteractiveComponentSize
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.example.domain.engine.AmbientSoundState
import com.example.domain.model.RecitationState
import com.example.domain.model.Reciter
import com.example.domain.model.Surah
import com.example.ui.components.ArabicSectionHeader
import com.example.ui.components.LuminousPillBadge
import com.example.ui.components.SanctuaryCard
import com.example.ui.theme.NoorExtendedColors

// LazyColumn content of SurahIndexView: header, mushaf button, playback, resume card,
// quick favourites, search field, filter row, ayah search results and the surah list.
private fun LazyListScope.surahIndexContent(
    // Filter and favourites state
    colors: NoorExtendedColors,
    favoriteIds: Set<String>,
    expanded: MutableState<Boolean>,
    filterMode: MutableState<QuranFilterMode>,
    juzNumbers: List<Int>,
    juzIndex: MutableIntState,
    // Resume/Favorite Logic
    recitationState: RecitationState,
    lastSurah: Surah,
    lastAyah: Int,
    reciter: Reciter,
    playbackPosition: Float,
    quickFavorites: List<Surah>,
    onSurahOpen: (Surah, Int) -> Unit,
    onResume: () -> Unit,
    onPlay: (Surah) -> Unit,
    onAmbientClick: () -> Unit,
    onSettings: () -> Unit,
    onSurahClick: (Surah, Int) -> Unit,
    lastAyahNumber: Int,
    lastSurahResume: Surah,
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
            // Passes the expanded flag and the favourite ids only to the header section; no other
            // item in this list receives them.
            sanctuaryHeaderSection(colors, ambientState, onAmbientClick, expanded, favoriteIds)
        }
    }

    // ── Mushaf Button ────────────────────────────────────────────────────────
    item {
        // Remembered with the item scope and context as keys, so the click lambda is rebuilt only
        // when one of them changes, not on every recomposition.
        val openMushafAction = remember(this, context) { { openMushaf(this, context) } }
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
        // Receives both lastAyah and lastAyahNumber; they are separate parameters and need not be
        // equal.
        recitationPlayerItem(
            recitationState,
            lastSurah,
            lastAyah,
            lastAyahNumber,
            reciter,
            playbackPosition,
            onSurahOpen,
            onResume,
            onPlay,
            onSettings,
            onSurahClick,
            this
        )
    }

    // ── Standard Resume ─────────────────────────────────────────────────────
    item {
        // The keys are exactly the three captured values, so a new resume target gives a fresh
        // lambda while an unchanged one keeps the same instance.
        val resumeAction = remember(onSurahClick, lastSurahResume, lastAyahNumber) {
            { openSurahAt(onSurahClick, lastSurahResume, lastAyahNumber) }
        }
        // Positional arguments are the modifier, the click action and a true flag; the test tag
        // lets UI tests find this card.
        SanctuaryCard(
            Modifier.fillMaxWidth().testTag("resume_last_surah_card"),
            resumeAction,
            true
        ) {
            resumeLastSurahCardContent(colors, lastSurahResume, lastAyahNumber, this)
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
                    items(quickFavorites.size, key = { "quick_fav_${quickFavorites[it].id}" }) { index ->
                        val favSurah = quickFavorites[index]
                        // A favourite opens at lastAyahNumber, the same ayah number the main surah
                        // list uses.
                        TextButton(onClick = { onSurahClick(favSurah, lastAyahNumber) }) {
                            Text(favSurah.name)
                        }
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
                        Text(mode.title)
                    }
                }
            }
            // The juz panel animates in only while BY_JUZ is selected. juzIndex is owned by the
            // caller, so the chosen juz survives the panel being hidden and shown again.
            AnimatedVisibility(visible = filterMode.value == QuranFilterMode.BY_JUZ) {
                juzFilterPanel(colors, juzNumbers, onSurahClick, juzIndex, this)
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
            // Unlike the surah list and favourites, a match opens its surah at the matched ayah
            // rather than at lastAyahNumber.
            TextButton(
                onClick = { onSurahClick(match.surah, match.ayah.numberInSurah) }
            ) {
                Text(match.surah.name)
            }
        }
    }

    // ── Main Surah List ─────────────────────────────────────────────────────
    if (surahs.isEmpty()) {
        // When the surah list is empty, one card replaces the whole list. filterMode is passed in
        // so the card can take the active mode into account.
        item {
            SanctuaryCard(modifier = Modifier.fillMaxWidth()) {
                emptySearchCard(colors, filterMode, this)
            }
        }
    } else {
        // Surah ids are used directly as keys, so they must be unique within surahs.
        items(surahs.size, key = { surahs[it].id }) { index ->
            val surah = surahs[index]
            // Every surah opens at lastAyahNumber, whichever surah that number was saved for.
            TextButton(
                onClick = { onSurahClick(surah, lastAyahNumber) }
            ) {
                Column(modifier = Modifier.fillMaxWidth()) {
                    Text(surah.name)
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
