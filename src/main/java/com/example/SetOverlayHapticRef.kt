/*
 * Binds NoorViewModel.setOverlayHaptic as a (Boolean) -> Unit, forwarding the flag unchanged.
 */
package com.example

import com.example.ui.viewmodel.NoorViewModel

internal class SetOverlayHapticRef(
    private val viewModel: NoorViewModel,
) : Function1<Boolean, Unit> {
    override operator fun invoke(enabled: Boolean) {
        viewModel.setOverlayHaptic(enabled)
    }
}
