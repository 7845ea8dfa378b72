/*
 * Passes the Quran playback speed from each emitted preferences snapshot to the view model's audio
 * controller, so speed changes take effect as they arrive.
 */
package com.example.ui.viewmodel

import com.example.data.local.UserPreferencesState

import kotlinx.coroutines.flow.FlowCollector

internal class PlaybackSpeedCollector(
    private val viewModel: NoorViewModel
) : FlowCollector<UserPreferencesState> {
    override suspend fun emit(value: UserPreferencesState) {
        viewModel.audioController.setPlaybackSpeed(value.quranPlaybackSpeed)
    }
}
