/*
 * Forwards the given Surah to the view model's playNextAyah whenever it is invoked as a function.
 */
package com.example

import com.example.domain.model.Surah
import com.example.ui.viewmodel.NoorViewModel

internal class PlayNextAyahRef(
    private val viewModel: NoorViewModel
) : (Surah) -> Unit {
    override fun invoke(surah: Surah) {
        viewModel.playNextAyah(surah)
    }
}
