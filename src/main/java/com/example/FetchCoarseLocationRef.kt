/*
 * Wraps NoorViewModel.fetchCoarseLocation as a bound no-argument function, and invoke calls the
 * method on the stored view model.
 */
package com.example

import com.example.ui.viewmodel.NoorViewModel

internal class FetchCoarseLocationRef(
    private val viewModel: NoorViewModel,
) : Function0<Unit> {
    override operator fun invoke() {
        viewModel.fetchCoarseLocation()
    }
}
