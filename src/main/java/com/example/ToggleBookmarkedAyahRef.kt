/*
 * Binds NoorViewModel.toggleBookmarkedAyah to a receiver as a two-Int function, and invoke passes
 * surah then ayah in the order given by the (II)V signature.
 */
package com.example

import com.example.ui.viewmodel.NoorViewModel
import kotlin.jvm.internal.FunctionReferenceImpl

internal class ToggleBookmarkedAyahRef(
    receiver: Any,
) : FunctionReferenceImpl(
    2,
    receiver,
    NoorViewModel::class.java,
    "toggleBookmarkedAyah",
    "toggleBookmarkedAyah(II)V",
    0,
), Function2<Int, Int, Any?> {
    override operator fun invoke(
        surah: Int,
        ayah: Int,
    ) {
        (receiver as NoorViewModel).toggleBookmarkedAyah(surah, ayah)
    }
}
