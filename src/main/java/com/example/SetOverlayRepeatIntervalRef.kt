/*
 * Binds NoorViewModel.setOverlayRepeatInterval as an (Int) -> Unit, forwarding the interval
 * unchanged to the receiver's method.
 */
package com.example

import com.example.ui.viewmodel.NoorViewModel

internal class SetOverlayRepeatIntervalRef(
    private val receiver: Any,
) : Function1<Int, Unit> {
    override operator fun invoke(interval: Int) {
        (receiver as NoorViewModel).setOverlayRepeatInterval(interval)
    }
}
