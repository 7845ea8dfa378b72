/*
 * Renders one row of a lazy reciter list. The item index picks a reciter from items, and its id is
 * compared with activeReciterId and favoriteReciterIds to get the active and favorite flags. The
 * active flag accents the card, and both flags plus the favorite-toggle callback are handed to the
 * card's body.
 */
package com.example.ui.screens

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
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
) : @Composable LazyItemScope.(Int) -> Unit {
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
            isAccented = active,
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
