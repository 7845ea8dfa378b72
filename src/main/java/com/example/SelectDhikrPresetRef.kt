/*
 * Binds NoorViewModel.selectDhikrPreset as a (DhikrPreset) -> Unit, forwarding the preset
 * unchanged.
 */
package com.example

import com.example.domain.model.DhikrPreset
import com.example.ui.viewmodel.NoorViewModel

internal class SelectDhikrPresetRef(
    private val receiver: Any,
) : Function1<DhikrPreset, Unit> {
    override operator fun invoke(preset: DhikrPreset) {
        (receiver as NoorViewModel).selectDhikrPreset(preset)
    }
}
