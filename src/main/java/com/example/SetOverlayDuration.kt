/*
 * Turns setOverlayDuration into an (Int) -> Unit, passing the index through with no range check.
 */
package com.example

import com.example.ui.viewmodel.NoorViewModel

private class SetOverlayDuration(
    private val viewModel: NoorViewModel,
) : (Int) -> Unit {
    override fun invoke(index: Int) {
        viewModel.setOverlayDuration(index)
    }
}
