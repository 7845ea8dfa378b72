/*
 * Refreshes the Quran audio download state only after a running job has finished.
 */
package com.example.ui.viewmodel

import com.example.domain.model.Reciter
import com.example.domain.model.Surah

import kotlinx.coroutines.Job

internal suspend fun awaitJobThenRefresh(
    viewModel: NoorViewModel,
    activeJob: Job,
    surah: Surah,
    reciter: Reciter,
) {
    // Join returns once the job completes or is cancelled, so the refresh below runs in both
    // cases.
    activeJob.join()
    viewModel.refreshQuranAudioDownload(surah, reciter)
}
