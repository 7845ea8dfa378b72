/*
 * A preset dhikr with its Arabic text, virtue, source, default target count and category.
 */
package com.example.domain.model

data class DhikrPreset(
    val id: String,
    val textArabic: String,
    val virtueArabic: String,
    val sourceArabic: String,
    val defaultTarget: Int,
    val category: DhikrCategory
)
