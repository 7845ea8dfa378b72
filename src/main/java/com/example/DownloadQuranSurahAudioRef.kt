/*
 * Forwards a Surah and a Reciter unchanged to the view model's downloadQuranSurahAudio, with the
 * same function type as the cancel and delete wrappers.
 */
package com.example

import com.example.domain.model.Reciter
import com.example.domain.model.Surah
import com.example.ui.viewmodel.NoorViewModel

internal class DownloadQuranSurahAudioRef(
    private val viewModel: NoorViewModel
) : (Surah, Reciter) -> Unit {
    override fun invoke(surah: Surah, reciter: Reciter) {
        viewModel.downloadQuranSurahAudio(surah, reciter)
    }
}
