/*
 * Renders one row of a lazy reciter list. The item index picks a reciter from items, and its id is
 * compared with activeReciterId and favoriteReciterIds to get the active and favorite flags. The
 * active flag accents the card, and both flags plus the favorite-toggle callback are handed to the
 * card's body.
 */
package com.example.ui.screens

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Star
import androidx.compose.material.icons.rounded.StarBorder
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.minimumInteractiveComponentSize
import androidx.compose.ui.Alignment
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag

import com.example.domain.model.Reciter
import com.example.ui.components.SanctuaryCard
import com.example.ui.theme.NoorExtendedColors

class ReciterItemContent(
    private val items: List<Reciter>,
    private val activeReciterId: String,
    private val favoriteReciterIds: Set<String>,
    private val onSelectReciter: (Reciter) -> Unit,
    private val onToggleFavoriteReciter: (Reciter) -> Unit,
    private val noorColors: NoorExtendedColors,
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(p1: LazyItemScope, p2: Int) {
        // p2 is the lazy item index and must lie in 0 until items.size, or the list lookup throws.
        val reciter = items[p2]
        val active = reciter.id == activeReciterId
        val favorite = reciter.id in favoriteReciterIds

        val modifier = Modifier
            .fillMaxWidth()
            .testTag("reciter_card_${reciter.id}")

        // Keyed on both the callback and the reciter, so the click object is rebuilt only when one
        // of them changes.
        val localSelectReciter = androidx.compose.runtime.remember(onSelectReciter, reciter) {
            SelectReciterAction(onSelectReciter, reciter)
        }

        SanctuaryCard(
            modifier = modifier,
            onClick = localSelectReciter,
            selected = active,
            content = ReciterCardContent(
                onToggleFavoriteReciter = onToggleFavoriteReciter,
                reciter = reciter,
                noorColors = noorColors,
                active = active,
                favorite = favorite,
            ),
        )
    }
}

/** Click handler that reports its reciter. */
internal class SelectReciterAction(
    private val onSelectReciter: (Reciter) -> Unit,
    private val reciter: Reciter,
) : () -> Unit {
    override fun invoke() {
        onSelectReciter(reciter)
    }
}

/**
 * Body of a reciter card: name and recitation style, the source line, and a star that reports a
 * favourite toggle. The active reciter's name is drawn in gold.
 */
internal fun ReciterCardContent(
    onToggleFavoriteReciter: (Reciter) -> Unit,
    reciter: Reciter,
    noorColors: NoorExtendedColors,
    active: Boolean,
    favorite: Boolean,
): @Composable ColumnScope.() -> Unit = {
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Column(modifier = Modifier.weight(1f)) {
            Text(
                text = reciter.nameArabic,
                color = if (active) noorColors.goldPrimary else noorColors.textPrimary,
                fontWeight = if (active) FontWeight.Bold else null,
                style = MaterialTheme.typography.titleMedium,
            )
            Text(
                text = reciter.styleArabic,
                color = noorColors.textSecondary,
                style = MaterialTheme.typography.bodySmall,
            )
            Text(
                text = reciter.sourceAttributionArabic,
                color = noorColors.textSecondary,
                style = MaterialTheme.typography.labelSmall,
            )
        }
        IconButton(
            onClick = { onToggleFavoriteReciter(reciter) },
            modifier = Modifier
                .minimumInteractiveComponentSize()
                .testTag("reciter_favorite_${reciter.id}"),
        ) {
            Icon(
                imageVector = if (favorite) Icons.Rounded.Star else Icons.Rounded.StarBorder,
                contentDescription = if (favorite) "إزالة القارئ من المفضلة" else "إضافة القارئ للمفضلة",
                tint = if (favorite) noorColors.goldPrimary else noorColors.textSecondary,
            )
        }
    }
}
