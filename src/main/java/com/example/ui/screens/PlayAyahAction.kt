/*
 * Wraps a tapped ayah as a no-argument click handler that forwards the surah and the ayah's
 * in-surah number to onPlayOrToggleAyah.
 */
package com.example.ui.screens

import com.example.domain.model.Ayah
import com.example.domain.model.Surah

@Suppress("FunctionName")
private class PlayAyahAction(
    private val onPlayOrToggleAyah: (Surah, Int) -> Unit,
    private val surah: Surah,
    private val ayah: Ayah
) : () -> Unit {
    override operator fun invoke() {
        onPlayOrToggleAyah(surah, ayah.numberInSurah)
    }
}
