/*
 * Wraps NoorViewModel.resetDhikrCount as a bound () -> Unit, and invoke calls the method on the
 * stored view model.
 */
package com.example

import com.example.ui.viewmodel.NoorViewModel

internal class ResetDhikrCountRef(
    private val viewModel: NoorViewModel,
) : Function0<Unit> {
    override operator fun invoke() {
        viewModel.resetDhikrCount()
    }
}
