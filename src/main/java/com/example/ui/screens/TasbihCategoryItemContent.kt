/*
 * Draws one filter chip per list index. Each chip is highlighted when its category equals the
 * shared selectedCategory state, and clicking it writes that category into the state.
 */
package com.example.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.FilterChip
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import com.example.domain.model.DhikrCategory

private class TasbihCategoryItemContent(
    private val items: List<*>,
    private val selectedCategory: MutableState<DhikrCategory?>,
) {
    @Composable
    fun invoke(scope: LazyItemScope, index: Int) {
        // Any item that is not a DhikrCategory throws ClassCastException here.
        val category = items[index] as DhikrCategory
        val selected = selectedCategory.value == category
        // Keyed on the ordinal, so the handler is rebuilt only when this slot's category changes.
        val onClick = remember(category.ordinal) { { selectedCategory.value = category } }
        FilterChip(
            selected = selected,
            onClick = onClick,
            label = { CategoryChipLabel(category) },
        )
    }
}
