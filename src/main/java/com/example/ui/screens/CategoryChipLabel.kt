/*
 * Label of a dhikr category filter chip: the category's Arabic title.
 */
package com.example.ui.screens

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.example.domain.model.DhikrCategory

@Composable
internal fun CategoryChipLabel(category: DhikrCategory) {
    Text(text = category.titleArabic)
}
