/*
 * Binds NoorViewModel.selectOverlayStyle as an (Int) -> Unit, so the style is chosen by an Int
 * forwarded unchanged to the receiver's method.
 */
package com.example

import com.example.ui.viewmodel.NoorViewModel

internal class SelectOverlayStyleRef(
    private val viewModel: NoorViewModel,
) : Function1<Int, Unit> {
    override operator fun invoke(style: Int) {
        viewModel.selectOverlayStyle(style)
    }
}
