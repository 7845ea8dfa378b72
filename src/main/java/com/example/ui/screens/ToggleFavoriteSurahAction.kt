/*
 * Click handler that passes only the surah's id to the favorite-toggle callback.
 */
package com.example.ui.screens

internal class ToggleFavoriteSurahAction(
    private val onToggleFavoriteSurah: (Int) -> Unit,
    private val surah: com.example.domain.model.Surah,
) : () -> Unit {
    override fun invoke() {
        onToggleFavoriteSurah(surah.id)
    }
}
