/*
 * Exposes NoorViewModel.startCompass as a bound no-argument function whose invoke forwards to the
 * receiver given at construction.
 */
package com.example

import com.example.ui.viewmodel.NoorViewModel

internal class StartCompassRef(
    private val viewModel: NoorViewModel,
) : Function0<Unit> {
    override operator fun invoke() {
        viewModel.startCompass()
    }
}
