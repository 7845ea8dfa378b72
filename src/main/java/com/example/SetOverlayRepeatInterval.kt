/*
 * Exposes NoorViewModel.setOverlayRepeatInterval as an (Int) -> Unit, and the index is forwarded
 * as given, without validation.
 */
package com.example

import com.example.ui.viewmodel.NoorViewModel

private class SetOverlayRepeatInterval(
    private val viewModel: NoorViewModel,
) : (Int) -> Unit {
    override fun invoke(index: Int) {
        viewModel.setOverlayRepeatInterval(index)
    }
}
