/*
 * Forwards a Surah and an ayah number to playOrToggleAyah, so callers can hold the action as a
 * plain (Surah, Int) function.
 */
package com.example

import com.example.domain.model.Surah
import com.example.ui.viewmodel.NoorViewModel

internal class PlayOrToggleAyahRef(
    private val viewModel: NoorViewModel
) : (Surah, Int) -> Unit {
    override fun invoke(surah: Surah, ayahNumber: Int) {
        viewModel.playOrToggleAyah(surah, ayahNumber)
    }
}
