/*
 * Immutable record pairing one name's Arabic texts with an AsmaCategory grouping.
 */
package com.example.data.local

data class AsmaAllahEntry(
    val id: Int,
    val nameArabic: String,
    val meaningArabic: String,
    val evidenceArabic: String,
    val duaArabic: String,
    val category: AsmaCategory
)
