/*
 * Wraps NoorViewModel.resetDhikrCount as a bound () -> Unit, and invoke casts the stored receiver
 * and calls the method.
 */
package com.example

import com.example.ui.viewmodel.NoorViewModel

internal class ResetDhikrCountRef(
    private val receiver: Any,
) : Function0<Unit> {
    override operator fun invoke() {
        (receiver as NoorViewModel).resetDhikrCount()
    }
}
