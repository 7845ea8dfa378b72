/*
 * Binds NoorViewModel.setOverlayDuration as an (Int) -> Unit, and the duration passes straight
 * through.
 */
package com.example

import com.example.ui.viewmodel.NoorViewModel

internal class SetOverlayDurationRef(
    private val receiver: Any,
) : Function1<Int, Unit> {
    override operator fun invoke(duration: Int) {
        (receiver as NoorViewModel).setOverlayDuration(duration)
    }
}
