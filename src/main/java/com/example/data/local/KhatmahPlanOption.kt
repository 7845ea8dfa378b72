package com.example.data.local

/**
 * Plain value pairing a plan length in days with its Arabic label and description.
 */
data class KhatmahPlanOption(
    val days: Int,
    val labelArabic: String,
    val descriptionArabic: String
)
