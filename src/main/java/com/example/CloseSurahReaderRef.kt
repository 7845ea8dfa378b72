/*
 * Acts as a no-argument function that calls closeSurahReader on the held view model.
 */
package com.example

import com.example.ui.viewmodel.NoorViewModel

internal class CloseSurahReaderRef(
    private val viewModel: NoorViewModel
) : () -> Unit {
    override fun invoke() {
        viewModel.closeSurahReader()
    }
}
