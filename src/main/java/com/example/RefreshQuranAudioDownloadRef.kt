/*
 * Forwards a Surah and a Reciter to refreshQuranAudioDownload; it has the same (Surah, Reciter)
 * type as the download, cancel and delete wrappers, so the compiler cannot catch one passed for
 * another.
 */
package com.example

import com.example.domain.model.Reciter
import com.example.domain.model.Surah
import com.example.ui.viewmodel.NoorViewModel

internal class RefreshQuranAudioDownloadRef(
    private val viewModel: NoorViewModel
) : (Surah, Reciter) -> Unit {
    override fun invoke(surah: Surah, reciter: Reciter) {
        viewModel.refreshQuranAudioDownload(surah, reciter)
    }
}
