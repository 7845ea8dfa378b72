/*
 * Renders the body of one knowledge card inside a caller's Column, stacked top to bottom: a header
 * row with category and grade badges beside share and bookmark buttons, then the title, the body
 * text, a source line with an expand chevron, and an animated details section. The caller owns all
 * state and passes it in: isExpanded and isBookmarked are read-only here, bookmark taps go back
 * through onToggleBookmark, and the share action receives the caller's sharePayload holder.
 */
package com.example.ui.screens

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Bookmark
import androidx.compose.material.icons.rounded.BookmarkBorder
import androidx.compose.material.icons.rounded.ExpandLess
import androidx.compose.material.icons.rounded.ExpandMore
import androidx.compose.material.icons.rounded.Share
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.minimumInteractiveComponentSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.example.domain.engine.ShareCardPayload
import com.example.domain.model.KnowledgeEntry
import com.example.ui.components.LuminousPillBadge
import com.example.ui.theme.NoorExtendedColors
import com.example.ui.theme.amiriFontFamily

/**
 * As a ColumnScope extension it can only be called inside a Column, so every child below stacks
 * vertically in the caller's layout.
 */
@Composable
internal fun ColumnScope.SanctuaryCardContent(
    entry: KnowledgeEntry,
    colors: NoorExtendedColors,
    isExpanded: Boolean,
    onToggleBookmark: (KnowledgeEntry) -> Unit,
    sharePayload: MutableState<ShareCardPayload?>,
    isBookmarked: Boolean
) {
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // SpaceBetween on the outer row pushes this badge group to the start and the button group
        // to the end.
        Row(
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.Top
        ) {
            LuminousPillBadge(text = entry.category.titleArabic)
            // The grade badge appears only when the entry has a grade; a null grade leaves just
            // the category badge.
            entry.grade?.let { grade ->
                LuminousPillBadge(
                    text = grade.labelArabic,
                    containerColor = colors.emeraldAccent.copy(alpha = 0.16f),
                    contentColor = colors.emeraldAccent
                )
            }
        }

        Row(
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top
        ) {
            // The share action is rebuilt only when entry changes; a different sharePayload passed
            // with the same entry keeps the action built first.
            val onShareActionClick = remember(entry) { ShareKnowledgeAction(entry = entry, request = sharePayload) }
            // Each test tag carries entry.id, so buttons on different cards in one list stay
            // distinct in UI tests.
            IconButton(
                onClick = onShareActionClick,
                modifier = Modifier
                    .minimumInteractiveComponentSize() // Ensures 48x48dp touch target without changing icon size
                    .testTag("share_knowledge_${entry.id}")
            ) {
                ShareIcon(colors)
            }

            // Remembering the wrapper keeps the same click lambda across recompositions and builds
            // a new one only when the callback or the entry changes.
            val onToggleBookmarkAction = remember(onToggleBookmark, entry) { { onToggleBookmark(entry) } }
            IconButton(
                onClick = onToggleBookmarkAction,
                modifier = Modifier
                    .minimumInteractiveComponentSize() // Ensures 48x48dp touch target without changing icon size
                    .testTag("bookmark_knowledge_${entry.id}")
            ) {
                BookmarkIcon(isBookmarked, colors)
            }
        }
    }

    Spacer(modifier = Modifier.height(6.dp))

    Text(
        text = entry.titleArabic,
        color = colors.goldPrimary,
        style = MaterialTheme.typography.titleLarge.copy(fontFamily = amiriFontFamily)
    )

    Spacer(modifier = Modifier.height(6.dp))

    Text(
        text = entry.bodyArabic,
        color = colors.textPrimary,
        style = MaterialTheme.typography.bodyLarge
    )

    Spacer(modifier = Modifier.height(10.dp))

    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Weight 1f gives the source text all width the icon does not use, so long text wraps
        // rather than pushing the chevron off the row.
        Text(
            text = entry.sourceArabic,
            modifier = Modifier.weight(1f),
            color = colors.emeraldAccent,
            fontWeight = FontWeight.SemiBold,
            style = MaterialTheme.typography.labelMedium
        )
        // The chevron only shows the current expansion state and has no click handler of its own.
        Icon(
            imageVector = if (isExpanded) Icons.Rounded.ExpandLess else Icons.Rounded.ExpandMore,
            contentDescription = if (isExpanded) "إخفاء التفاصيل" else "عرض التخريج والثمرة",
            modifier = Modifier.size(20.dp),
            tint = colors.textSecondary
        )
    }

    // Inside a ColumnScope this variant by default fades and expands vertically, so the card grows
    // smoothly when isExpanded becomes true.
    AnimatedVisibility(visible = isExpanded) {
        SanctuaryCardDetails(colors = colors, entry = entry)
    }
}

/** Click handler that asks for a share card of the knowledge entry. */
private class ShareKnowledgeAction(
    private val entry: KnowledgeEntry,
    private val request: MutableState<ShareCardPayload?>
) : () -> Unit {
    override fun invoke() {
        request.value = ShareCardPayload(
            categoryLabel = entry.category.titleArabic,
            mainTextArabic = entry.bodyArabic,
            attributionArabic = entry.sourceArabic,
            reflectionHint = entry.reflectionTipArabic
        )
    }
}

@Composable
private fun ShareIcon(colors: NoorExtendedColors) {
    Icon(
        imageVector = Icons.Rounded.Share,
        contentDescription = "مشاركة",
        modifier = Modifier.size(18.dp),
        tint = colors.emeraldAccent
    )
}

@Composable
private fun BookmarkIcon(isBookmarked: Boolean, colors: NoorExtendedColors) {
    Icon(
        imageVector = if (isBookmarked) Icons.Rounded.Bookmark else Icons.Rounded.BookmarkBorder,
        contentDescription = if (isBookmarked) "إزالة من المحفوظات" else "حفظ",
        modifier = Modifier.size(18.dp),
        tint = if (isBookmarked) colors.goldPrimary else colors.textSecondary
    )
}

/** Expanded details: the narrator, when known, and the reflection tip. */
@Composable
internal fun SanctuaryCardDetails(colors: NoorExtendedColors, entry: KnowledgeEntry) {
    androidx.compose.foundation.layout.Column(
        verticalArrangement = Arrangement.spacedBy(6.dp),
        modifier = Modifier.fillMaxWidth()
    ) {
        Spacer(modifier = Modifier.height(4.dp))
        entry.narratorArabic?.let { narrator ->
            Text(
                text = narrator,
                color = colors.textSecondary,
                style = MaterialTheme.typography.bodySmall
            )
        }
        Text(
            text = entry.reflectionTipArabic,
            color = colors.textPrimary,
            style = MaterialTheme.typography.bodyMedium
        )
    }
}
