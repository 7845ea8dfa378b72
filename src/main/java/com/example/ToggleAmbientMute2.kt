/*
 * Calls NoorViewModel.toggleAmbientMute on each invocation, the same forwarding that
 * ToggleAmbientMute performs.
 */
package com.example

import com.example.ui.viewmodel.NoorViewModel

private class ToggleAmbientMute2(
    private val viewModel: NoorViewModel,
) : () -> Unit {
    override fun invoke() {
        viewModel.toggleAmbientMute()
    }
}
