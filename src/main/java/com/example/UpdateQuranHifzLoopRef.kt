/*
 * Passes the enabled flag, the start and end ayah, and the ayah and loop repeat counts to
 * updateQuranHifzLoop in this order; because four of them are Ints, a swapped pair would still
 * compile.
 */
package com.example

import com.example.ui.viewmodel.NoorViewModel

internal class UpdateQuranHifzLoopRef(
    private val viewModel: NoorViewModel
) : (Boolean, Int, Int, Int, Int) -> Unit {
    override fun invoke(enabled: Boolean, startAyah: Int, endAyah: Int, ayahRepeatCount: Int, loopRepeatCount: Int) {
        viewModel.updateQuranHifzLoop(enabled, startAyah, endAyah, ayahRepeatCount, loopRepeatCount)
    }
}
