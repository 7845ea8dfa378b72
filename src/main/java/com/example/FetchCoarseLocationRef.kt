/*
 * Wraps NoorViewModel.fetchCoarseLocation as a bound no-argument function, and invoke casts the
 * stored receiver to NoorViewModel and calls the method.
 */
package com.example

import com.example.ui.viewmodel.NoorViewModel
import kotlin.jvm.internal.FunctionReferenceImpl

internal class FetchCoarseLocationRef(
    receiver: Any,
) : FunctionReferenceImpl(
    0,
    receiver,
    NoorViewModel::class.java,
    "fetchCoarseLocation",
    "fetchCoarseLocation()V",
    0,
), Function0<Unit> {
    override operator fun invoke() {
        (receiver as NoorViewModel).fetchCoarseLocation()
    }
}
