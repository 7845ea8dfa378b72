/*
 * A no-argument callable that calls toggleBookmarkedFilter on the view model once per invocation.
 */
package com.example

import com.example.ui.viewmodel.NoorViewModel

internal class ToggleBookmarkedFilter(
    private val viewModel: NoorViewModel,
) : () -> Unit {
    override fun invoke() {
        viewModel.toggleBookmarkedFilter()
    }
}
