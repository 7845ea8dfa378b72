/*
 * Binds NoorViewModel.selectDhikrPreset as a (DhikrPreset) -> Unit, forwarding the preset
 * unchanged, and the JVM signature names the domain model type it takes.
 */
package com.example

import com.example.domain.model.DhikrPreset
import com.example.ui.viewmodel.NoorViewModel
import kotlin.jvm.internal.FunctionReferenceImpl

internal class SelectDhikrPresetRef(
    receiver: Any,
) : FunctionReferenceImpl(
    1,
    receiver,
    NoorViewModel::class.java,
    "selectDhikrPreset",
    "selectDhikrPreset(Lcom/example/domain/model/DhikrPreset;)V",
    0,
), Function1<DhikrPreset, Unit> {
    override operator fun invoke(preset: DhikrPreset) {
        (receiver as NoorViewModel).selectDhikrPreset(preset)
    }
}
