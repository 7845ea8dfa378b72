/*
 * Binds NoorViewModel.setDhikrTarget as an (Int) -> Unit, and the target passes through unchanged,
 * matching the (I)V signature and arity 1.
 */
package com.example

import com.example.ui.viewmodel.NoorViewModel
import kotlin.jvm.internal.FunctionReferenceImpl

internal class SetDhikrTargetRef(
    receiver: Any,
) : FunctionReferenceImpl(
    1,
    receiver,
    NoorViewModel::class.java,
    "setDhikrTarget",
    "setDhikrTarget(I)V",
    0,
), Function1<Int, Unit> {
    override operator fun invoke(target: Int) {
        (receiver as NoorViewModel).setDhikrTarget(target)
    }
}
