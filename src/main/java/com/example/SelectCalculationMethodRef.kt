/*
 * Binds NoorViewModel.selectCalculationMethod as a (PrayerCalculationMethod) -> Unit, forwarding
 * the method unchanged.
 */
package com.example

import com.example.domain.model.PrayerCalculationMethod
import com.example.ui.viewmodel.NoorViewModel

internal class SelectCalculationMethodRef(
    private val viewModel: NoorViewModel,
) : Function1<PrayerCalculationMethod, Unit> {
    override operator fun invoke(method: PrayerCalculationMethod) {
        viewModel.selectCalculationMethod(method)
    }
}
