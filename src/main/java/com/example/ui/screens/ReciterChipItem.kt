/*
 * Draws one reciter as a selectable filter chip inside a lazy list, given the item's index into
 * items. invoke() looks up the reciter and marks the chip selected when its id matches the active
 * reciter's. Taps are reported through onSelectReciter with that reciter.
 */
package com.example.ui.screens

import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Person
import androidx.compose.material3.FilterChip
import androidx.compose.material3.FilterChipDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import com.example.domain.model.Reciter
import com.example.ui.theme.NoorExtendedColors

@Suppress("FunctionName")
internal class ReciterChipItem(
    private val items: List<Reciter>,
    private val activeReciter: Reciter,
    private val noorColors: NoorExtendedColors,
    private val onSelectReciter: (Reciter) -> Unit
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val reciter = items[index]
        // Comparing ids rather than objects keeps the chip selected even when the active reciter
        // is a different instance with the same id.
        val selected = reciter.id == activeReciter.id
        FilterChip(
            selected = selected,
            onClick = { onSelectReciter(reciter) },
            label = { Text(reciter.nameArabic) },
            modifier = Modifier.testTag("fav_reciter_chip_${reciter.id}"),
            leadingIcon = {
                Icon(
                    imageVector = Icons.Rounded.Person,
                    contentDescription = null,
                    modifier = Modifier.size(16.dp),
                    tint = noorColors.goldPrimary
                )
            },
            colors = FilterChipDefaults.filterChipColors(
                selectedContainerColor = noorColors.goldPrimary.copy(alpha = 0.2f),
                selectedLabelColor = noorColors.goldPrimary
            )
        )
    }
}
