/*
 * The knowledge destination: a header with the ambient sound pill and two tabs. Tab 0 is the
 * library of CuratedIslamicRepository.knowledgeEntries, filtered by the caller's category, search
 * query and bookmarked-only flag; each card expands, bookmarks and shares through the share-card
 * designer. Tab 1 is AsmaAllahScreen. Filters and bookmarks live in the caller and every change goes
 * back through its callbacks; only the tab, the expanded cards and the share payload are held here.
 */
package com.example.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.AutoAwesome
import androidx.compose.material.icons.rounded.AutoStories
import androidx.compose.material.icons.rounded.Bookmark
import androidx.compose.material.icons.rounded.BookmarkBorder
import androidx.compose.material.icons.rounded.Search
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import com.example.data.local.CuratedIslamicRepository
import com.example.domain.engine.AmbientSoundState
import com.example.domain.engine.QuranSearchHelper
import com.example.domain.engine.ShareCardPayload
import com.example.domain.model.KnowledgeCategory
import com.example.domain.model.KnowledgeEntry
import com.example.ui.components.AmbientSoundControlPill
import com.example.ui.components.ShareCardDesignerSheet
import com.example.ui.theme.LocalNoorColors

/**
 * Filters are not owned here. The category, query, bookmark flag and favourite sets arrive as
 * parameters, and each control reports changes upward, so nothing moves until the caller passes
 * new values back. The header picks one of two bodies, and only the chosen one is composed, so the
 * library's remembered expansion and share state exist only while tab 0 shows. Inside the library,
 * a remembered filter turns the fixed repository entries into the visible list. A non-null
 * sharePayload composes the designer sheet after the list until it is dismissed.
 */
@Composable
fun KnowledgeHubScreen(
    selectedCategory: KnowledgeCategory,
    searchQuery: String,
    showFavoritesOnly: Boolean,
    favoriteHadithIds: Set<String>,
    favoriteAsmaIds: Set<Int>,
    ambientState: AmbientSoundState,
    onToggleFavoritesFilter: () -> Unit,
    onToggleFavoriteAsma: (Int) -> Unit,
    onToggleBookmark: (KnowledgeEntry) -> Unit,
    onToggleAmbientMute: () -> Unit,
    onCategoryChange: (KnowledgeCategory) -> Unit,
    onSearchQueryChanged: (String) -> Unit,
    startPage: Int,
    onTabSelected: (Int) -> Unit,
) {
    // Like the dhikr hub: the saved tab starts at startPage (clamped to the two tabs), and a later
    // startPage, such as a deep link to the names, moves it again.
    var selectedTab by rememberSaveable { mutableIntStateOf(startPage.coerceIn(0, 1)) }
    // Runs on entering composition and whenever startPage changes, clamping to 0..1; a startPage
    // of 1 or 4 opens the names tab, and a negative one opens the library.
    LaunchedEffect(startPage) { selectedTab = startPage.coerceIn(0, 1) }
    val tabs = remember {
        listOf("مكتبة المعرفة" to Icons.Rounded.AutoStories, "الأسماء الحسنى" to Icons.Rounded.AutoAwesome)
    }

    Column(
        modifier = Modifier.fillMaxSize().statusBarsPadding(),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // The local tab is set before onTabSelected is called, so the tab switches even if the
        // caller ignores it; knowledge_hub_tab is the tag prefix given to HubHeader.
        HubHeader("خِزَانَةُ الْمَعْرِفَة", "أحاديث وآداب وسيرة، وأسماء الله الحسنى", tabs, selectedTab, {
            selectedTab = it
            onTabSelected(it)
        }, "knowledge_hub_tab") {
            AmbientSoundControlPill(soundState = ambientState, onToggleMute = onToggleAmbientMute, compact = true)
        }
        Box(modifier = Modifier.weight(1f).fillMaxWidth(), contentAlignment = Alignment.TopCenter) {
            // Switching away from tab 0 removes KnowledgeLibrary from composition, so its expanded
            // cards and any open share sheet are dropped, and they start empty on return.
            if (selectedTab == 0) {
                // The hub's favourite names map onto the library's bookmark names:
                // favoriteHadithIds is the set checked against each entry's id.
                KnowledgeLibrary(
                    selectedCategory = selectedCategory,
                    searchQuery = searchQuery,
                    showBookmarkedOnly = showFavoritesOnly,
                    bookmarkedIds = favoriteHadithIds,
                    onToggleBookmarkedFilter = onToggleFavoritesFilter,
                    onToggleBookmark = onToggleBookmark,
                    onCategoryChange = onCategoryChange,
                    onSearchQueryChanged = onSearchQueryChanged,
                )
            } else {
                // withStatusBarInset is false because the enclosing Column already applies
                // statusBarsPadding.
                AsmaAllahScreen(
                    favoriteIds = favoriteAsmaIds,
                    ambientSoundState = ambientState,
                    onToggleAmbientMute = onToggleAmbientMute,
                    onToggleFavorite = onToggleFavoriteAsma,
                    withStatusBarInset = false,
                )
            }
        }
    }
}

/**
 * The library tab: search field, the bookmarked-only chip and the category chips, then one card
 * per entry that passes all three filters.
 */
@Composable
private fun KnowledgeLibrary(
    selectedCategory: KnowledgeCategory,
    searchQuery: String,
    showBookmarkedOnly: Boolean,
    bookmarkedIds: Set<String>,
    onToggleBookmarkedFilter: () -> Unit,
    onToggleBookmark: (KnowledgeEntry) -> Unit,
    onCategoryChange: (KnowledgeCategory) -> Unit,
    onSearchQueryChanged: (String) -> Unit,
) {
    val colors = LocalNoorColors.current
    // Expansion is tracked per entry id in a snapshot map, so a change recomposes the card. It is
    // held by remember only, so it does not survive recreation.
    val expandedCardIds = remember { mutableStateMapOf<String, Boolean>() }
    // Null means no share sheet; a non-null payload composes ShareCardDesignerSheet after the
    // list.
    val sharePayload = remember { mutableStateOf<ShareCardPayload?>(null) }
    val categories = KnowledgeCategory.entries
    // Filtering reruns only when one of the four keys changes; the entry source is the
    // repository's fixed list, so it is not a key. Keys compare by equality, so a new bookmark set
    // holding the same ids does not refilter.
    val entries = remember(selectedCategory, searchQuery, showBookmarkedOnly, bookmarkedIds) {
        // The query is normalised once per filter pass, not once per entry. An empty normalised
        // query skips text matching entirely.
        val query = QuranSearchHelper.normalizeArabicForSearch(searchQuery, true)
        // An entry must pass all three tests: category (ALL lets every category through), bookmark
        // (checked only when showBookmarkedOnly is on) and text (title or body matches). For
        // example, bookmarked-only with an empty bookmarkedIds yields no entries.
        CuratedIslamicRepository.knowledgeEntries.filter { entry ->
            (selectedCategory == KnowledgeCategory.ALL || entry.category == selectedCategory) &&
                (!showBookmarkedOnly || entry.id in bookmarkedIds) &&
                (query.isEmpty() ||
                    QuranSearchHelper.matchesArabicQuery(entry.titleArabic, query) ||
                    QuranSearchHelper.matchesArabicQuery(entry.bodyArabic, query))
        }
    }

    LazyColumn(
        modifier = Modifier.widthIn(max = 760.dp).fillMaxSize(),
        contentPadding = PaddingValues(start = 20.dp, top = 4.dp, end = 20.dp, bottom = 112.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        item {
            // The caller controls this field: it shows searchQuery and sends each edit straight to
            // onSearchQueryChanged, so typed text appears only once the caller passes it back.
            OutlinedTextField(
                value = searchQuery,
                onValueChange = onSearchQueryChanged,
                modifier = Modifier.fillMaxWidth().testTag("knowledge_search_field"),
                placeholder = { Text("ابحث في الأحاديث والآداب...") },
                leadingIcon = { Icon(imageVector = Icons.Rounded.Search, contentDescription = null) },
                singleLine = true,
                shape = RoundedCornerShape(18.dp),
            )
        }
        item {
            LazyRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // The bookmark chip is the row's first item, before the category chips; its icon
                // switches between filled and outline with the filter state.
                item {
                    FilterChip(
                        selected = showBookmarkedOnly,
                        onClick = onToggleBookmarkedFilter,
                        label = { Text("المحفوظات") },
                        leadingIcon = {
                            Icon(
                                imageVector = if (showBookmarkedOnly) Icons.Rounded.Bookmark else Icons.Rounded.BookmarkBorder,
                                contentDescription = null,
                            )
                        },
                        modifier = Modifier.testTag("knowledge_bookmarked_filter"),
                    )
                }
                // Category chips are emitted by index over every KnowledgeCategory entry. Their
                // keys are built from each category's name through the lambda shown, and
                // onCategoryChange is handed to EditorialCategoryChip.
                items(
                    count = categories.size,
                    key = EditorialCategoryKey({ it.name }, categories),
                    contentType = EditorialCategoryContentType(EditorialCategoryNullContentType, categories),
                ) { index ->
                    EditorialCategoryChip(categories, selectedCategory, colors, onCategoryChange).invoke(this, index)
                }
            }
        }
        // The empty message depends only on showBookmarkedOnly: with that filter on, the bookmark
        // text shows even when the search or the category is what removed the results.
        if (entries.isEmpty()) {
            item {
                Text(
                    text = if (showBookmarkedOnly) "لا توجد محفوظات مطابقة بعد." else "لا توجد نتائج مطابقة للبحث الحالي.",
                    modifier = Modifier.fillMaxWidth().padding(vertical = 20.dp),
                    color = colors.textSecondary,
                    style = MaterialTheme.typography.bodyLarge,
                )
            }
        } else {
            // Rows are keyed by entry id, so ids must be unique in the filtered list. Every row
            // gets the same expandedCardIds map and sharePayload holder remembered above, so a
            // card that sets either one updates this screen.
            items(
                count = entries.size,
                key = EditorialKnowledgeKey({ it.id }, entries),
                contentType = EditorialKnowledgeContentType(EditorialKnowledgeNullContentType, entries),
            ) { index ->
                EditorialKnowledgeItem(entries, bookmarkedIds, expandedCardIds, colors, onToggleBookmark, sharePayload)
                    .invoke(this, index)
            }
        }
    }

    // Set by a card's share button; the designer renders and shares the card, then dismisses.
    sharePayload.value?.let { payload ->
        ShareCardDesignerSheet(payload = payload, onDismiss = { sharePayload.value = null })
    }
}
