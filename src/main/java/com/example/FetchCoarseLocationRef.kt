/*
 * Wraps NoorViewModel.fetchCoarseLocation as a bound no-argument function, and invoke casts the
 * stored receiver to NoorViewModel and calls the method.
 */
package com.example

import com.example.ui.viewmodel.NoorViewModel

internal class FetchCoarseLocationRef(
    private val receiver: Any,
) : Function0<Unit> {
    override operator fun invoke() {
        (receiver as NoorViewModel).fetchCoarseLocation()
    }
}
