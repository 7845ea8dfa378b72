/*
 * Forwards a Surah and a Reciter unchanged to the view model's deleteQuranSurahAudio, with the
 * same function type as the download and cancel wrappers.
 */
package com.example

import com.example.domain.model.Reciter
import com.example.domain.model.Surah
import com.example.ui.viewmodel.NoorViewModel

internal class DeleteQuranSurahAudioRef(
    private val viewModel: NoorViewModel
) : (Surah, Reciter) -> Unit {
    override fun invoke(surah: Surah, reciter: Reciter) {
        viewModel.deleteQuranSurahAudio(surah, reciter)
    }
}
