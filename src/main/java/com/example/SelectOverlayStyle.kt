/*
 * Wraps NoorViewModel.selectOverlayStyle as an (Int) -> Unit, forwarding the index unchanged.
 */
package com.example

import com.example.ui.viewmodel.NoorViewModel

private class SelectOverlayStyle(
    private val viewModel: NoorViewModel,
) : (Int) -> Unit {
    override fun invoke(index: Int) {
        viewModel.selectOverlayStyle(index)
    }
}
