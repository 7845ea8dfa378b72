/*
 * Describes a reciter and builds each ayah's MP3 link from the reciter's folder name.
 */
package com.example.domain.model

/** Recitation audio served per ayah from EveryAyah.com. */
data class Reciter(
    val id: String,
    val nameArabic: String,
    val styleArabic: String,
    val sourceAttributionArabic: String,
    val everyAyahFolder: String
) {
    fun ayahAudioUrl(surahId: Int, ayahNumber: Int): String {
        // Surah and ayah are each zero-padded to three digits and joined, so surah 2, ayah 255
        // gives 002255.mp3.
        val surah = surahId.toString().padStart(3, '0')
        val verse = ayahNumber.toString().padStart(3, '0')
        return "https://everyayah.com/data/$everyAyahFolder/$surah$verse.mp3"
    }
}
