/*
 * Binds NoorViewModel.setDhikrTarget as an (Int) -> Unit, and the target passes through unchanged.
 */
package com.example

import com.example.ui.viewmodel.NoorViewModel

internal class SetDhikrTargetRef(
    private val viewModel: NoorViewModel,
) : Function1<Int, Unit> {
    override operator fun invoke(target: Int) {
        viewModel.setDhikrTarget(target)
    }
}
