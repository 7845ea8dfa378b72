/*
 * Acts as a no-argument function that calls stopRecitation on the held view model.
 */
package com.example

import com.example.ui.viewmodel.NoorViewModel

internal class StopRecitationRef(
    private val viewModel: NoorViewModel
) : () -> Unit {
    override fun invoke() {
        viewModel.stopRecitation()
    }
}
