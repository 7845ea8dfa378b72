/*
 * Acts as a no-argument function that calls cycleLightingMode on the held view model.
 */
package com.example

import com.example.ui.viewmodel.NoorViewModel

internal class CycleLightingModeRef(
    private val viewModel: NoorViewModel
) : () -> Unit {
    override fun invoke() {
        viewModel.cycleLightingMode()
    }
}
