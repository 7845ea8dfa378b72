/*
 * A no-argument callable that calls resetKhatmahProgress on the held view model on each
 * invocation.
 */
package com.example

import com.example.ui.viewmodel.NoorViewModel

internal class ResetKhatmahProgress(
    private val viewModel: NoorViewModel,
) : () -> Unit {
    override fun invoke() {
        viewModel.resetKhatmahProgress()
    }
}
