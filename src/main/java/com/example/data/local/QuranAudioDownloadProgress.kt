/*
 * Holds the download counts for Quran audio and derives from them whether the download is
 * complete.
 */
package com.example.data.local

/**
 * Download progress of Quran audio, counted in ayahs and bytes.
 */
data class QuranAudioDownloadProgress(
    val downloadedAyahs: Int,
    val totalAyahs: Int,
    val downloadedBytes: Long
) {
    /**
     * With a total of zero this is never complete.
     */
    val isComplete: Boolean
        get() = totalAyahs > 0 && downloadedAyahs >= totalAyahs
}
