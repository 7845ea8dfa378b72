/*
 * Passes a Float speed, which is not checked here, straight to the view model's
 * setQuranPlaybackSpeed.
 */
package com.example

import com.example.ui.viewmodel.NoorViewModel

internal class SetQuranPlaybackSpeedRef(
    private val viewModel: NoorViewModel
) : (Float) -> Unit {
    override fun invoke(speed: Float) {
        viewModel.setQuranPlaybackSpeed(speed)
    }
}
