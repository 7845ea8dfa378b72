/*
 * Binds NoorViewModel.selectDhikrPreset as a (DhikrPreset) -> Unit, forwarding the preset
 * unchanged.
 */
package com.example

import com.example.domain.model.DhikrPreset
import com.example.ui.viewmodel.NoorViewModel

internal class SelectDhikrPresetRef(
    private val viewModel: NoorViewModel,
) : Function1<DhikrPreset, Unit> {
    override operator fun invoke(preset: DhikrPreset) {
        viewModel.selectDhikrPreset(preset)
    }
}
