/*
 * Wraps NoorViewModel.resetDhikrCount as a bound () -> Unit, and invoke casts the stored receiver
 * and calls the method.
 */
package com.example

import com.example.ui.viewmodel.NoorViewModel
import kotlin.jvm.internal.FunctionReferenceImpl

internal class ResetDhikrCountRef(
    receiver: Any,
) : FunctionReferenceImpl(
    0,
    receiver,
    NoorViewModel::class.java,
    "resetDhikrCount",
    "resetDhikrCount()V",
    0,
), Function0<Unit> {
    override operator fun invoke() {
        (receiver as NoorViewModel).resetDhikrCount()
    }
}
