/*
 * Forwards a Surah and a Reciter unchanged to the view model's cancelQuranSurahAudioDownload; the
 * arguments are passed in the same order in which they are received.
 */
package com.example

import com.example.domain.model.Reciter
import com.example.domain.model.Surah
import com.example.ui.viewmodel.NoorViewModel

internal class CancelQuranSurahAudioDownloadRef(
    private val viewModel: NoorViewModel
) : (Surah, Reciter) -> Unit {
    override fun invoke(surah: Surah, reciter: Reciter) {
        viewModel.cancelQuranSurahAudioDownload(surah, reciter)
    }
}
