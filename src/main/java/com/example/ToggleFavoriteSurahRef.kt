/*
 * Exposes NoorViewModel.toggleFavoriteSurah as a bound (Int) -> Unit, and the arity 1 and (I)V
 * signature given to FunctionReferenceImpl describe that single Int parameter.
 */
package com.example

import com.example.ui.viewmodel.NoorViewModel
import kotlin.jvm.internal.FunctionReferenceImpl

internal class ToggleFavoriteSurahRef(
    receiver: Any,
) : FunctionReferenceImpl(
    1,
    receiver,
    NoorViewModel::class.java,
    "toggleFavoriteSurah",
    "toggleFavoriteSurah(I)V",
    0,
), Function1<Int, Any?> {
    override operator fun invoke(surahNumber: Int) {
        (receiver as NoorViewModel).toggleFavoriteSurah(surahNumber)
    }
}
