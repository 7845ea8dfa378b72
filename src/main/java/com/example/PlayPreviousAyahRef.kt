/*
 * Forwards the given Surah to the view model's playPreviousAyah whenever it is invoked as a
 * function.
 */
package com.example

import com.example.domain.model.Surah
import com.example.ui.viewmodel.NoorViewModel

internal class PlayPreviousAyahRef(
    private val viewModel: NoorViewModel
) : (Surah) -> Unit {
    override fun invoke(surah: Surah) {
        viewModel.playPreviousAyah(surah)
    }
}
