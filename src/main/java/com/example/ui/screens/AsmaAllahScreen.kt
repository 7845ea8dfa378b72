/*
 * Renders a searchable, filterable two-column list of the names from CuratedAsmaAllahCatalog, with
 * a detail bottom sheet and a share-card designer sheet. AsmaAllahScreen owns only transient UI
 * state: the query, the category, the favorites filter, the selected entry and the share payload.
 * The favorite set and the ambient sound state come from the caller, and every favorite toggle
 * goes back through onToggleFavorite rather than being changed here. Tapping a card sets the
 * selected entry, which opens the detail sheet. Its share button builds a ShareCardPayload and
 * clears the selection, so the designer sheet replaces the detail sheet.
 */
package com.example.ui.screens

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Bookmark
import androidx.compose.material.icons.rounded.BookmarkBorder
import androidx.compose.material.icons.rounded.Search
import androidx.compose.material.icons.rounded.Star
import androidx.compose.material.icons.rounded.StarBorder
import androidx.compose.material3.Button
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.minimumInteractiveComponentSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

import com.example.data.local.AsmaAllahEntry
import com.example.data.local.AsmaCategory
import com.example.data.local.CuratedAsmaAllahCatalog
import com.example.domain.engine.AmbientSoundState
import com.example.domain.engine.ShareCardPayload
import com.example.ui.components.AmbientSoundControlPill
import com.example.ui.components.ArabicSectionHeader
import com.example.ui.components.LuminousPillBadge
import com.example.ui.components.SanctuaryCard
import com.example.ui.components.ShareCardDesignerSheet
import com.example.ui.theme.LocalNoorColors
import com.example.ui.theme.NoorExtendedColors
import com.example.ui.theme.amiriFontFamily

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun AsmaAllahScreen(
    favoriteIds: Set<Int>,
    ambientSoundState: AmbientSoundState,
    onToggleAmbientMute: () -> Unit,
    onToggleFavorite: (Int) -> Unit,
    withStatusBarInset: Boolean = true,
) {
    val colors = LocalNoorColors.current
    // These slots use remember, not rememberSaveable, so they survive recomposition but are lost
    // when the screen leaves the composition or the activity is recreated. The query, filters and
    // any open sheet then start over from their defaults.
    var query by remember { mutableStateOf("") }
    var category by remember { mutableStateOf(AsmaCategory.ALL) }
    var favoritesOnly by remember { mutableStateOf(false) }
    // A non-null value is the only thing that shows the detail sheet below, and setting it back to
    // null is the only way it closes.
    var selected by remember { mutableStateOf<AsmaAllahEntry?>(null) }
    // Works the same way for the share designer sheet. It is set only by the detail sheet's share
    // button and cleared only by the designer's onDismiss.
    var sharePayload by remember { mutableStateOf<ShareCardPayload?>(null) }

    // Recomputed only when one of these four keys changes. favoriteIds is a key so that, with the
    // favorites filter on, un-starring a name drops it from the list on the next composition
    // instead of leaving a stale result.
    val names = remember(query, category, favoritesOnly, favoriteIds) {
        // Leading and trailing spaces are dropped, so a query made only of spaces counts as empty
        // and matches every name.
        val normalizedQuery = query.trim()
        CuratedAsmaAllahCatalog.allNames.filter { entry ->
            val categoryMatch = category == AsmaCategory.ALL || entry.category == category
            // The three tests are combined with AND. With category ALL, favoritesOnly on,
            // favoriteIds = {1, 5} and an empty query, only the entries with ids 1 and 5 remain.
            // Picking a category neither belongs to then leaves an empty list.
            val favoriteMatch = !favoritesOnly || entry.id in favoriteIds
            // Plain String.contains on the Arabic name or meaning, so the query must match the
            // stored characters exactly, diacritics included. The evidence and dua texts are not
            // searched.
            val queryMatch = normalizedQuery.isEmpty() ||
                entry.nameArabic.contains(normalizedQuery) ||
                entry.meaningArabic.contains(normalizedQuery)
            categoryMatch && favoriteMatch && queryMatch
        }
    }

    // The Box centers the list, whose width is capped at 720 dp, so on wide screens it stays a
    // readable column instead of stretching edge to edge.
    Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.TopCenter) {
        // With withStatusBarInset false, the list adds no status-bar padding and no header, and
        // its top content padding drops from 16 dp to 4 dp. The 112 dp bottom padding lets the
        // last row scroll well above the bottom edge.
        LazyColumn(
            modifier = Modifier
                .widthIn(max = 720.dp)
                .fillMaxSize()
                .then(if (withStatusBarInset) Modifier.statusBarsPadding() else Modifier),
            contentPadding = PaddingValues(
                start = 20.dp,
                top = if (withStatusBarInset) 16.dp else 4.dp,
                end = 20.dp,
                bottom = 112.dp,
            ),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            // The header, with its compact ambient sound pill wired to onToggleAmbientMute,
            // appears only in inset mode. Otherwise the list starts directly with the search
            // field.
            if (withStatusBarInset) {
                item {
                    ArabicSectionHeader(
                        title = "أَسْمَاءُ اللَّهِ الْحُسْنَى",
                        subtitle = "٩٩ اسماً بمعانيها الميسرة، أدلتها، والمناجاة بها",
                        trailing = {
                            AmbientSoundControlPill(
                                soundState = ambientSoundState,
                                onToggleMute = onToggleAmbientMute,
                                compact = true,
                            )
                        },
                    )
                }
            }

            // Every keystroke writes query, which invalidates the remembered filter above and
            // rebuilds the rows.
            item {
                OutlinedTextField(
                    value = query,
                    onValueChange = { query = it },
                    modifier = Modifier
                        .fillMaxWidth()
                        .testTag("asma_search_field"),
                    placeholder = { asmaSearchPlaceholder() },
                    leadingIcon = { asmaSearchLeadingIcon() },
                    singleLine = true,
                    shape = RoundedCornerShape(18.dp),
                    colors = OutlinedTextFieldDefaults.colors(
                        focusedContainerColor = colors.glassSurface,
                        unfocusedContainerColor = colors.glassSurface,
                        focusedBorderColor = colors.goldPrimary,
                        unfocusedBorderColor = colors.glassBorder,
                    ),
                )
            }

            item {
                // The favorites chip and all category chips share one horizontally scrolling row,
                // so a long category list does not wrap.
                LazyRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    item {
                        // Only flips the local flag. Which names count as favorites still comes
                        // entirely from the favoriteIds passed in.
                        FilterChip(
                            selected = favoritesOnly,
                            onClick = { favoritesOnly = !favoritesOnly },
                            label = { asmaFavoritesFilterLabel() },
                            leadingIcon = {
                                Icon(
                                    imageVector = if (favoritesOnly) Icons.Rounded.Bookmark else Icons.Rounded.BookmarkBorder,
                                    contentDescription = "تصفية المفضلة",
                                    modifier = Modifier.size(16.dp),
                                )
                            },
                            modifier = Modifier.testTag("asma_favorites_filter"),
                        )
                    }
                    // AsmaCategory.entries includes ALL, so choosing that chip switches the
                    // category test off. Tapping the chip that is already selected assigns the
                    // same value again, so exactly one category stays selected at all times.
                    items(AsmaCategory.entries) { entry ->
                        AsmaCategoryChip(
                            category = entry,
                            selected = category == entry,
                            colors = colors,
                            onSelect = { category = entry },
                        )
                    }
                }
            }

            // Shown whenever the combined filters leave no names, including when the favorites
            // filter is on and favoriteIds is empty.
            if (names.isEmpty()) {
                item {
                    SanctuaryCard(modifier = Modifier.fillMaxWidth()) {
                        Text(
                            text = "لا توجد أسماء مطابقة للبحث الحالي.",
                            modifier = Modifier
                                .fillMaxWidth()
                                .padding(horizontal = 0.dp, vertical = 20.dp),
                            color = colors.textSecondary,
                            style = MaterialTheme.typography.bodyLarge,
                            textAlign = TextAlign.Center,
                        )
                    }
                }
            } else {
                // chunked(2) pairs consecutive matches, so five matches a to e become [a, b], [c,
                // d] and [e]. chunked never produces an empty chunk, so first() always finds an
                // element, and the row keys stay distinct as long as entry ids are distinct.
                items(names.chunked(2), key = { rowPair -> rowPair.first().id }) { rowPair ->
                    AsmaAllahRow(
                        row = rowPair,
                        favoriteIds = favoriteIds,
                        colors = colors,
                        onSelect = { selected = it },
                        onToggleFavorite = onToggleFavorite,
                    )
                }
            }
        }
    }

    // isFavorite is re-read from favoriteIds on each composition, so the star changes only after
    // the caller passes in an updated set.
    selected?.let { entry ->
        val isFavorite = entry.id in favoriteIds
        // Swiping or tapping outside clears selected, which removes the sheet from composition.
        ModalBottomSheet(
            onDismissRequest = { selected = null },
            containerColor = MaterialTheme.colorScheme.surface,
        ) {
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 24.dp, vertical = 12.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp),
            ) {
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // The badge combines the entry's id with its category's Arabic label.
                    LuminousPillBadge(text = "${entry.id} • ${entry.category.labelArabic}")
                    // Toggling here leaves the sheet open. Only the star icon reflects the new
                    // state once favoriteIds changes.
                    IconButton(
                        onClick = { onToggleFavorite(entry.id) },
                        modifier = Modifier.minimumInteractiveComponentSize(),
                    ) {
                        Icon(
                            imageVector = if (isFavorite) Icons.Rounded.Star else Icons.Rounded.StarBorder,
                            contentDescription = "تبديل المفضلة",
                            tint = if (isFavorite) colors.goldPrimary else colors.textSecondary,
                        )
                    }
                }
                Text(
                    text = entry.nameArabic,
                    color = colors.goldPrimary,
                    style = MaterialTheme.typography.displayMedium.copy(fontFamily = amiriFontFamily),
                    textAlign = TextAlign.Center,
                    modifier = Modifier.fillMaxWidth(),
                )
                Text(
                    text = entry.meaningArabic,
                    color = colors.textPrimary,
                    style = MaterialTheme.typography.bodyLarge,
                    textAlign = TextAlign.Center,
                    modifier = Modifier.fillMaxWidth(),
                )
                // Evidence and dua are grouped on a translucent emerald panel, each line prefixed
                // with its own Arabic label.
                Surface(
                    shape = RoundedCornerShape(16.dp),
                    color = colors.emeraldSoftContainer.copy(alpha = 0.45f),
                    border = BorderStroke(0.8.dp, colors.emeraldAccent.copy(alpha = 0.40f)),
                ) {
                    Column(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(14.dp),
                        verticalArrangement = Arrangement.spacedBy(6.dp),
                    ) {
                        Text(
                            text = "الدليل: ${entry.evidenceArabic}",
                            color = colors.emeraldAccent,
                            style = MaterialTheme.typography.labelLarge,
                        )
                        Text(
                            text = "المناجاة: ${entry.duaArabic}",
                            color = colors.textPrimary,
                            style = MaterialTheme.typography.bodyMedium,
                        )
                    }
                }
                // The payload is built from the captured entry before selected is cleared.
                // Clearing it closes the detail sheet while sharePayload opens the designer, so
                // the two sheets are not shown together from this path.
                Button(
                    onClick = {
                        sharePayload = ShareCardPayload(
                            categoryLabel = "من أسماء الله الحسنى • ${entry.nameArabic}",
                            mainTextArabic = entry.duaArabic,
                            attributionArabic = entry.evidenceArabic,
                            reflectionHint = entry.meaningArabic,
                        )
                        selected = null
                    },
                    modifier = Modifier
                        .fillMaxWidth()
                        .minimumInteractiveComponentSize()
                        .testTag("asma_share_card_button"),
                    shape = CircleShape,
                    colors = ButtonDefaults.buttonColors(
                        containerColor = colors.goldPrimary,
                        contentColor = MaterialTheme.colorScheme.onPrimary,
                    ),
                ) {
                    asmaShareButtonLabel()
                }
                Spacer(modifier = Modifier.height(20.dp))
            }
        }
    }

    // The designer receives a payload fixed at the moment of the tap. Dismissing it clears
    // sharePayload and returns to the plain list.
    sharePayload?.let { payload ->
        ShareCardDesignerSheet(
            payload = payload,
            onDismiss = { sharePayload = null },
        )
    }
}

/**
 * Draws one or two cards side by side, each with weight 1 so they split the width evenly. It
 * expects the at most two entries that chunked(2) produces; any extra entry would just narrow the
 * others.
 */
@Composable
private fun AsmaAllahRow(
    row: List<AsmaAllahEntry>,
    favoriteIds: Set<Int>,
    colors: NoorExtendedColors,
    onSelect: (AsmaAllahEntry) -> Unit,
    onToggleFavorite: (Int) -> Unit,
) {
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        row.forEach { entry ->
            val isFavorite = entry.id in favoriteIds
            // The whole card opens the detail sheet through onSelect. The inner IconButton handles
            // its own taps, so pressing the star toggles the favorite without opening the sheet.
            SanctuaryCard(
                modifier = Modifier
                    .weight(1f)
                    .clickable { onSelect(entry) },
            ) {
                // Reports only the entry id to the caller. The filled or outlined star follows
                // whatever favoriteIds the row was given.
                IconButton(onClick = { onToggleFavorite(entry.id) }) {
                    Icon(
                        imageVector = if (isFavorite) Icons.Rounded.Star else Icons.Rounded.StarBorder,
                        contentDescription = "تبديل المفضلة",
                        tint = if (isFavorite) colors.goldPrimary else colors.textSecondary,
                    )
                }
                Text(
                    text = entry.nameArabic,
                    color = colors.goldPrimary,
                    style = MaterialTheme.typography.titleLarge.copy(fontFamily = amiriFontFamily),
                    textAlign = TextAlign.Center,
                    modifier = Modifier.fillMaxWidth(),
                )
                Text(
                    text = entry.meaningArabic,
                    color = colors.textSecondary,
                    style = MaterialTheme.typography.bodySmall,
                    textAlign = TextAlign.Center,
                    modifier = Modifier.fillMaxWidth(),
                )
            }
        }
        // A lone last name keeps half the row width
        if (row.size < 2) {
            Spacer(modifier = Modifier.weight(1f))
        }
    }
}

/**
 * Wraps one FilterChip that reports taps through onSelect and keeps no state of its own. The label
 * turns gold while selected and uses the secondary text color otherwise.
 */
@Composable
private fun AsmaCategoryChip(
    category: AsmaCategory,
    selected: Boolean,
    colors: NoorExtendedColors,
    onSelect: () -> Unit,
) {
    FilterChip(
        selected = selected,
        onClick = onSelect,
        label = {
            Text(
                text = category.labelArabic,
                color = if (selected) colors.goldPrimary else colors.textSecondary,
            )
        },
    )
}

@Composable
private fun asmaSearchPlaceholder() {
    AsmaAllahScreenContents.searchPlaceholder()
}

/**
 * The search icon is decorative, so its contentDescription is null and accessibility services skip
 * it.
 */
@Composable
private fun asmaSearchLeadingIcon() {
    Icon(imageVector = Icons.Rounded.Search, contentDescription = null)
}

@Composable
private fun asmaFavoritesFilterLabel() {
    AsmaAllahScreenContents.savedLabel()
}

@Composable
private fun RowScope.asmaShareButtonLabel() {
    AsmaAllahScreenContents.shareCardButtonContent(this)
}
