/*
 * Binds NoorViewModel.selectCalculationMethod as a (PrayerCalculationMethod) -> Unit. The JVM
 * signature passed to FunctionReferenceImpl names that domain type, so it must match the method's
 * real parameter type for the reference metadata to stay accurate.
 */
package com.example

import com.example.domain.model.PrayerCalculationMethod
import com.example.ui.viewmodel.NoorViewModel
import kotlin.jvm.internal.FunctionReferenceImpl

internal class SelectCalculationMethodRef(
    receiver: Any,
) : FunctionReferenceImpl(
    1,
    receiver,
    NoorViewModel::class.java,
    "selectCalculationMethod",
    "selectCalculationMethod(Lcom/example/domain/model/PrayerCalculationMethod;)V",
    0,
), Function1<PrayerCalculationMethod, Unit> {
    override operator fun invoke(method: PrayerCalculationMethod) {
        (receiver as NoorViewModel).selectCalculationMethod(method)
    }
}
