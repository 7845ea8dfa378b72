/*
 * Draws one filter chip for the category at a given index in items. The chip reads and writes a
 * shared selectedCategory state, so the chips act as a single-choice filter that can be cleared.
 * The scope parameter is accepted but not read.
 */
package com.example.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.FilterChip
import androidx.compose.material3.FilterChipDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.style.TextOverflow
import com.example.data.local.AsmaCategory
import com.example.ui.theme.NoorExtendedColors

internal class AsmaCategoryItem(
    private val items: List<AsmaCategory>,
    private val noorColors: NoorExtendedColors,
    private val selectedCategory: MutableState<AsmaCategory?>
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // The index must lie within items, or this throws.
        val cat = items[index]
        val isSelected = selectedCategory.value == cat
        FilterChip(
            selected = isSelected,
            onClick = { selectedCategory.value = if (selectedCategory.value == cat) null else cat },
            label = { Text(cat.labelArabic, maxLines = 1, overflow = TextOverflow.Ellipsis) },
            modifier = Modifier.testTag("asma_category_${cat.name}"),
            colors = FilterChipDefaults.filterChipColors(
                selectedContainerColor = noorColors.goldPrimary.copy(alpha = 0.22f),
                selectedLabelColor = noorColors.goldPrimary
            )
        )
    }
}
