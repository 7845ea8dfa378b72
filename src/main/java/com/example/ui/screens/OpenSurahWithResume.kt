/*
 * Click handler for opening a surah from a list. With lastReadSurahId 2 and lastReadAyahNumber
 * 255, tapping surah 2 passes 255, while tapping surah 3 passes null.
 */
package com.example.ui.screens

internal class OpenSurahWithResume(
    private val surah: com.example.domain.model.Surah,
    private val lastReadSurahId: Int,
    private val lastReadAyahNumber: Int,
    private val onOpenSurah: (Int, Int?) -> Unit,
) : () -> Unit {
    override fun invoke() {
        // Resume at the last-read ayah only when reopening the last-read surah.
        onOpenSurah(
            surah.id,
            if (surah.id == lastReadSurahId) lastReadAyahNumber else null,
        )
    }
}
