/*
 * Describes a wird habit by its id and its Arabic title and subtitle.
 */
package com.example.domain.model

data class WirdHabitTemplate(
    val id: String,
    val titleArabic: String,
    val subtitleArabic: String
)
