/*
 * Wraps the suspending NoorViewModel.incrementDhikr as a bound suspend () -> Boolean, with arity 1
 * because its JVM signature adds a Continuation parameter and returns Object.
 */
package com.example

import com.example.ui.viewmodel.NoorViewModel
import kotlin.jvm.internal.FunctionReferenceImpl

internal class IncrementDhikrRef(
    receiver: Any,
) : FunctionReferenceImpl(
    1,
    receiver,
    NoorViewModel::class.java,
    "incrementDhikr",
    "incrementDhikr(Lkotlin/coroutines/Continuation;)Ljava/lang/Object;",
    0,
), suspend () -> Boolean {
    override suspend operator fun invoke(): Boolean = (receiver as NoorViewModel).incrementDhikr()
}
