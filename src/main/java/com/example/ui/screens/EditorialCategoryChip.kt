/*
 * Composes one filter chip in a lazy list of knowledge categories. The chip at an index is
 * selected when its category equals selectedCategory, and its click handler is a
 * CategorySelectAction built from onSelectCategory and that category. Labels come from
 * KnowledgeCategoryLabel. A selected chip shows gold label text on a gold container at 20%
 * opacity.
 */
package com.example.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.FilterChip
import androidx.compose.material3.FilterChipDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag

import com.example.domain.model.KnowledgeCategory
import com.example.ui.theme.NoorExtendedColors

class EditorialCategoryChip(
    private val items: List<KnowledgeCategory>,
    private val selectedCategory: KnowledgeCategory,
    private val noorColors: NoorExtendedColors,
    private val onSelectCategory: (KnowledgeCategory) -> Unit,
) : @Composable (
        LazyItemScope,
        Int,
) -> Unit {
    @Composable
    override fun invoke(
        scope: LazyItemScope,
        index: Int,
    ) {
        val category =
            items[
                index,
            ]
        val isSelected =
            category == selectedCategory
        // The test tag uses the enum constant's name, giving knowledge_category_ followed by the
        // category name.
        FilterChip(
            selected = isSelected,
            onClick =
                remember(
                    onSelectCategory,
                    category.ordinal,
                ) {
                    // The handler is remembered per callback and category ordinal, so
                    // recompositions reuse one instance until either of them changes.
                    val onClick =
                        CategorySelectAction(
                            onSelectCategory,
                            category,
                        )

                    onClick
                },
            label = {
                val category = category

                Text(text = KnowledgeCategoryLabel(category))
            },
            modifier =
                Modifier.testTag(
                    "knowledge_category_" + category.name,
                ),
            colors =
                FilterChipDefaults.filterChipColors(
                    selectedContainerColor =
                        noorColors.goldPrimary.copy(
                            alpha = 0.20f,
                        ),
                    selectedLabelColor = noorColors.goldPrimary,
                ),
        )
    }
}
