/*
 * Acts as a no-argument function that calls cycleQuranRepeatMode on the held view model.
 */
package com.example

import com.example.ui.viewmodel.NoorViewModel

internal class CycleQuranRepeatModeRef(
    private val viewModel: NoorViewModel
) : () -> Unit {
    override fun invoke() {
        viewModel.cycleQuranRepeatMode()
    }
}
