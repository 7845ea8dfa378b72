/*
 * Describes a surah by its Arabic names, ayah count and ayah list, with hasBismillah defaulting to
 * true.
 */
package com.example.domain.model

data class Surah(
    val id: Int,
    val nameArabic: String,
    val revelationTypeArabic: String,
    val ayahCount: Int,
    val subtitleArabic: String,
    val ayahs: List<Ayah>,
    val hasBismillah: Boolean = true,
)
