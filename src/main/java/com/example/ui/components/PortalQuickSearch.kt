/*
 * Renders a search field with a live result list that matches Arabic text against surahs, their
 * ayahs, dhikr presets, Asma Allah names and knowledge entries. The query is normalized once. A
 * single remembered block then builds every category in a fixed order with a fixed cap, and the
 * card under the field draws that list. Tapping a row passes the chosen item to the matching
 * navigation callback and then clears the query through onQueryChange, which also hides the card.
 * The caller owns the query: this composable only reads it and reports edits.
 */
package com.example.ui.components

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Clear
import androidx.compose.material.icons.rounded.Search
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.minimumInteractiveComponentSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.example.data.local.CuratedAsmaAllahCatalog
import com.example.data.local.CuratedIslamicRepository
import com.example.domain.engine.QuranSearchHelper
import com.example.domain.model.DhikrPreset
import com.example.domain.model.Surah
import com.example.ui.theme.LocalNoorColors
import com.example.ui.theme.amiriFontFamily

/**
 * The field always shows the query parameter, so the caller must feed onQueryChange values back
 * into query, or typing and clearing have no visible effect. onOpenSurahAyah receives a surah id
 * and an ayah number.
 */
@Composable
fun PortalQuickSearchSection(
    query: String,
    onQueryChange: (String) -> Unit,
    surahs: List<Surah>,
    onOpenSurahAyah: (Int, Int) -> Unit,
    onOpenDhikrPreset: (DhikrPreset) -> Unit,
    onOpenKnowledgeSearch: (String) -> Unit,
    onOpenAsmaAllah: () -> Unit,
    modifier: Modifier = Modifier
) {
    val colors = LocalNoorColors.current
    // Normalization reruns only when the raw query changes, and every matcher below compares
    // against this normalized form, never the raw text.
    val normalizedQuery = remember(query) {
        QuranSearchHelper.normalizeArabicForSearch(query, true)
    }
    // The keys are the query, its normalized form and the surahs list. The curated catalogs are
    // not keys, so the list is rebuilt only when one of those three changes.
    val results = remember(normalizedQuery, query, surahs) {
        // A blank query still searches when it contains digits (surah number lookup).
        if (normalizedQuery.isBlank() && query.trim().all { !it.isDigit() }) {
            // There is nothing to search on, so the card shows its no-results message.
            emptyList()
        } else {
            // Only a query that is purely an integer after trimming, such as "18", yields a
            // number; "18 a" gives null and falls back to name matching.
            val numericSurah = query.trim().toIntOrNull()
            // A surah qualifies by exact id or by a matching Arabic name. At most four are kept,
            // in the order of the surahs list.
            val surahMatches = surahs
                .filter { surah ->
                    (numericSurah != null && surah.id == numericSurah) ||
                        (normalizedQuery.isNotBlank() &&
                            QuranSearchHelper.matchesArabicQuery(surah.nameArabic, normalizedQuery))
                }
                .take(4)
                .map { PortalSearchResultItem.SurahResult(it) }
            // Ayah text is scanned only for normalized queries of three or more characters, and
            // only while surah matches leave room. A query that already fills all four surah slots
            // skips the full scan.
            val ayahMatches = if (normalizedQuery.length >= 3 && surahMatches.size < 4) {
                buildList {
                    // Walks every ayah of every surah in list order, which makes this the
                    // costliest step; the early exit below bounds it.
                    for (surah in surahs) {
                        for (ayah in surah.ayahs) {
                            if (QuranSearchHelper.matchesArabicQuery(ayah.arabicText, normalizedQuery)) {
                                add(
                                    PortalSearchResultItem.AyahResult(
                                        surah = surah,
                                        ayahNumber = ayah.numberInSurah,
                                        textArabic = ayah.arabicText
                                    )
                                )
                                // Leaves the whole nested loop once three ayahs are collected, so
                                // at most three ayah rows appear, taken from the earliest matching
                                // surahs.
                                if (size >= 3) return@buildList
                            }
                        }
                    }
                }
            } else {
                emptyList()
            }
            // A dhikr preset matches on either its text or its virtue text, and at most three are
            // kept, in catalog order.
            val dhikrMatches = if (normalizedQuery.isNotBlank()) {
                CuratedIslamicRepository.dhikrPresets
                    .filter {
                        QuranSearchHelper.matchesArabicQuery(it.textArabic, normalizedQuery) ||
                            QuranSearchHelper.matchesArabicQuery(it.virtueArabic, normalizedQuery)
                    }
                    .take(3)
                    .map { PortalSearchResultItem.DhikrResult(it) }
            } else {
                emptyList()
            }
            // A knowledge entry matches on its title or body, and at most two are kept.
            val knowledgeMatches = if (normalizedQuery.isNotBlank()) {
                CuratedIslamicRepository.knowledgeEntries
                    .filter {
                        QuranSearchHelper.matchesArabicQuery(it.titleArabic, normalizedQuery) ||
                            QuranSearchHelper.matchesArabicQuery(it.bodyArabic, normalizedQuery)
                    }
                    .take(2)
                    .map { PortalSearchResultItem.KnowledgeResult(it) }
            } else {
                emptyList()
            }
            // A divine name matches on the name itself or its meaning, and at most two are kept.
            val asmaMatches = if (normalizedQuery.isNotBlank()) {
                CuratedAsmaAllahCatalog.allNames
                    .filter {
                        QuranSearchHelper.matchesArabicQuery(it.nameArabic, normalizedQuery) ||
                            QuranSearchHelper.matchesArabicQuery(it.meaningArabic, normalizedQuery)
                    }
                    .take(2)
                    .map { PortalSearchResultItem.AsmaResult(it) }
            } else {
                emptyList()
            }
            // This order is the display order: surahs, ayahs, dhikr, names, then knowledge, so
            // there are at most 4 + 3 + 3 + 2 + 2 = 14 rows. For "12", if normalization leaves the
            // query empty, only the id test can pass, so surah 12 is the sole possible row.
            surahMatches + ayahMatches + dhikrMatches + asmaMatches + knowledgeMatches
        }
    }

    Column(
        modifier = modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.spacedBy(8.dp)
    ) {
        // The field shows the raw query, not the normalized form.
        OutlinedTextField(
            value = query,
            onValueChange = onQueryChange,
            modifier = Modifier
                .fillMaxWidth()
                .testTag("portal_quick_search_input"),
            placeholder = {
                Text(
                    text = "ابحث في السور، الآيات، الأذكار، أو الأسماء الحسنى…",
                    color = colors.textSecondary,
                    style = MaterialTheme.typography.bodySmall,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                    softWrap = false
                )
            },
            leadingIcon = {
                Icon(
                    Icons.Rounded.Search,
                    contentDescription = "بحث شامل",
                    tint = colors.goldPrimary
                )
            },
            trailingIcon = {
                if (query.isNotEmpty()) {
                    // The clear button shows whenever the query has any characters, even only
                    // whitespace. Clearing goes through onQueryChange, so the caller stays the
                    // single owner of the text.
                    IconButton(
                        onClick = { onQueryChange("") },
                        modifier = Modifier
                            .minimumInteractiveComponentSize()
                            .testTag("portal_search_clear")
                    ) {
                        Icon(
                            Icons.Rounded.Clear,
                            contentDescription = "مسح البحث",
                            tint = colors.textSecondary
                        )
                    }
                }
            },
            singleLine = true,
            shape = CircleShape,
            colors = OutlinedTextFieldDefaults.colors(
                focusedTextColor = colors.textPrimary,
                unfocusedTextColor = colors.textPrimary,
                focusedContainerColor = colors.glassSurface,
                unfocusedContainerColor = colors.glassSurface,
                focusedBorderColor = colors.goldPrimary,
                unfocusedBorderColor = colors.glassBorder
            )
        )
        
        // Visibility follows the raw query, so a whitespace-only query keeps the card hidden even
        // though the clear button is shown.
        AnimatedVisibility(visible = query.isNotBlank()) {
            SanctuaryCard(
                modifier = Modifier
                    .fillMaxWidth()
                    .testTag("portal_quick_search_results")
            ) {
                // Reached when the query is not blank but nothing matched. This includes a query
                // whose normalized form is blank and which has no digits.
                if (results.isEmpty()) {
                    Text(
                        "لم يُعثر على نتائج مطابقة لـ «${query.trim()}».",
                        color = colors.textSecondary,
                        style = MaterialTheme.typography.bodyMedium
                    )
                } else {
                    Column(verticalArrangement = Arrangement.spacedBy(2.dp)) {
                        // The index is used only to decide whether a divider follows the row.
                        results.forEachIndexed { index, result ->
                            Row(
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .minimumInteractiveComponentSize()
                                    .clip(RoundedCornerShape(14.dp))
                                    .clickable {
                                        // A surah row opens its first ayah. A knowledge row opens
                                        // knowledge search with the trimmed query rather than the
                                        // one matched entry. A names row opens the names screen
                                        // without passing which name matched.
                                        when (result) {
                                            is PortalSearchResultItem.SurahResult -> onOpenSurahAyah(result.surah.id, 1)
                                            is PortalSearchResultItem.AyahResult -> onOpenSurahAyah(result.surah.id, result.ayahNumber)
                                            is PortalSearchResultItem.DhikrResult -> onOpenDhikrPreset(result.preset)
                                            is PortalSearchResultItem.KnowledgeResult -> onOpenKnowledgeSearch(query.trim())
                                            is PortalSearchResultItem.AsmaResult -> onOpenAsmaAllah()
                                        }
                                        // Runs after navigation for every row type and empties the
                                        // query, so the results card collapses.
                                        onQueryChange("")
                                    }
                                    .padding(horizontal = 8.dp, vertical = 8.dp)
                                    .testTag("portal_search_result_${result.key}"),
                                horizontalArrangement = Arrangement.spacedBy(10.dp),
                                verticalAlignment = Alignment.CenterVertically
                            ) {
                                // A tinted circle holds the category icon. The icon has no content
                                // description, so screen readers rely on the title and badge text.
                                Surface(
                                    modifier = Modifier.size(36.dp),
                                    shape = CircleShape,
                                    color = colors.goldPrimary.copy(alpha = 0.14f)
                                ) {
                                    Box(contentAlignment = Alignment.Center) {
                                        Icon(
                                            result.icon,
                                            contentDescription = null,
                                            modifier = Modifier.size(18.dp),
                                            tint = colors.goldPrimary
                                        )
                                    }
                                }
                                // Takes the remaining width, so long titles are cut with an
                                // ellipsis instead of pushing the category badge off the row.
                                Column(modifier = Modifier.weight(1f)) {
                                    // Surah names and divine names use the Amiri font; all other
                                    // rows keep the theme's titleSmall font.
                                    Text(
                                        result.titleArabic,
                                        style = MaterialTheme.typography.titleSmall.copy(
                                            fontFamily = if (result is PortalSearchResultItem.SurahResult || result is PortalSearchResultItem.AsmaResult) amiriFontFamily else MaterialTheme.typography.titleSmall.fontFamily
                                        ),
                                        color = colors.textPrimary,
                                        fontWeight = FontWeight.Bold,
                                        maxLines = 1,
                                        overflow = TextOverflow.Ellipsis,
                                        softWrap = false
                                    )
                                    // The secondary line is also kept to one line and cut with an
                                    // ellipsis, like the title.
                                    Text(
                                        result.subtitleArabic,
                                        style = MaterialTheme.typography.bodySmall,
                                        color = colors.textSecondary,
                                        maxLines = 1,
                                        overflow = TextOverflow.Ellipsis,
                                        softWrap = false
                                    )
                                }
                                Spacer(Modifier.width(4.dp))
                                // The category label sits at the end of the row in the emerald
                                // accent.
                                LuminousPillBadge(
                                    text = result.categoryBadge,
                                    containerColor = colors.emeraldAccent.copy(alpha = 0.14f),
                                    contentColor = colors.emeraldAccent
                                )
                            }
                            // Dividers go only between rows, so the last row has none.
                            if (index < results.lastIndex) {
                                HorizontalDivider(color = colors.subtleDivider)
                            }
                        }
                    }
                }
            }
        }
    }
}
