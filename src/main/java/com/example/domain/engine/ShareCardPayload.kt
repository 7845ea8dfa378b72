/*
 * Holds the text pieces that one share card shows, plus an optional hint.
 */
package com.example.domain.engine

data class ShareCardPayload(
    val categoryLabel: String,
    val mainTextArabic: String,
    val attributionArabic: String,
    val reflectionHint: String? = null,
)
