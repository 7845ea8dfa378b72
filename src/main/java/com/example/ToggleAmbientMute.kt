/*
 * A no-argument callable that calls toggleAmbientMute on the held view model each time.
 */
package com.example

import com.example.ui.viewmodel.NoorViewModel

internal class ToggleAmbientMute(
    private val viewModel: NoorViewModel,
) : () -> Unit {
    override fun invoke() {
        viewModel.toggleAmbientMute()
    }
}
