/*
 * Forwards a Boolean to NoorViewModel.setOverlayHaptic, so the view model method can serve as a
 * (Boolean) -> Unit callback.
 */
package com.example

import com.example.ui.viewmodel.NoorViewModel

private class SetOverlayHaptic(
    private val viewModel: NoorViewModel,
) : (Boolean) -> Unit {
    override fun invoke(enabled: Boolean) {
        viewModel.setOverlayHaptic(enabled)
    }
}
