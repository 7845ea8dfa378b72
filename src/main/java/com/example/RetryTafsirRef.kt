/*
 * Acts as a no-argument function that calls retryTafsir on the held view model.
 */
package com.example

import com.example.ui.viewmodel.NoorViewModel

internal class RetryTafsirRef(
    private val viewModel: NoorViewModel
) : () -> Unit {
    override fun invoke() {
        viewModel.retryTafsir()
    }
}
