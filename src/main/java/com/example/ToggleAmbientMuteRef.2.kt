/*
 * Acts as a no-argument function that calls toggleAmbientMute on the held view model.
 */
package com.example

import com.example.ui.viewmodel.NoorViewModel

internal class ToggleAmbientMuteRef(
    private val viewModel: NoorViewModel
) : () -> Unit {
    override fun invoke() {
        viewModel.toggleAmbientMute()
    }
}
