/*
 * Wraps the held view model as a no-argument function that calls its consumeRequestedAyahScroll
 * method.
 */
package com.example

import com.example.ui.viewmodel.NoorViewModel

internal class ConsumeRequestedAyahScrollRef(
    private val viewModel: NoorViewModel
) : () -> Unit {
    override fun invoke() {
        viewModel.consumeRequestedAyahScroll()
    }
}
