/*
 * Binds NoorViewModel.setOverlayRepeatInterval as an (Int) -> Unit, forwarding the interval
 * unchanged to the receiver's method.
 */
package com.example

import com.example.ui.viewmodel.NoorViewModel

internal class SetOverlayRepeatIntervalRef(
    private val viewModel: NoorViewModel,
) : Function1<Int, Unit> {
    override operator fun invoke(interval: Int) {
        viewModel.setOverlayRepeatInterval(interval)
    }
}
