/*
 * Exposes NoorViewModel.stopCompass as a bound () -> Unit whose invoke forwards to the receiver
 * given at construction.
 */
package com.example

import com.example.ui.viewmodel.NoorViewModel

internal class StopCompassRef(
    private val viewModel: NoorViewModel,
) : Function0<Unit> {
    override operator fun invoke() {
        viewModel.stopCompass()
    }
}
