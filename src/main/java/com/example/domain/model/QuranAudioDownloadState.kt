/*
 * Tracks a surah's audio download by ayah and byte counts; completion and progress come from the
 * ayah counts alone.
 */
package com.example.domain.model

/** Download progress of a surah's recitation audio. */
data class QuranAudioDownloadState(
    val reciterId: String? = null,
    val surahId: Int? = null,
    val downloadedAyahs: Int = 0,
    val totalAyahs: Int = 0,
    val downloadedBytes: Long = 0L,
    val isDownloading: Boolean = false,
    val errorMessage: String? = null
) {
    /**
     * A zero total never counts as complete.
     */
    val isComplete: Boolean get() = totalAyahs > 0 && downloadedAyahs >= totalAyahs
    /**
     * Clamped, so 12 of 10 ayahs gives 1.0, not 1.2.
     */
    val progressFraction: Float
        get() = if (totalAyahs <= 0) 0f else (downloadedAyahs.toFloat() / totalAyahs.toFloat()).coerceIn(0f, 1f)
}
