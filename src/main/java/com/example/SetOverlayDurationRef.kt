/*
 * Binds NoorViewModel.setOverlayDuration as an (Int) -> Unit, and the duration passes straight
 * through.
 */
package com.example

import com.example.ui.viewmodel.NoorViewModel

internal class SetOverlayDurationRef(
    private val viewModel: NoorViewModel,
) : Function1<Int, Unit> {
    override operator fun invoke(duration: Int) {
        viewModel.setOverlayDuration(duration)
    }
}
