/*
 * Click handler that opens a search match's surah at the matched ayah number.
 */
package com.example.ui.screens

internal class OpenMatchedSurah(
    private val onOpenSurah: (Int, Int?) -> Unit,
    private val match: AyahSearchMatch,
) : () -> Unit {
    override fun invoke() {
        onOpenSurah(match.surah.id, match.ayah.numberInSurah)
    }
}
