/*
 * Passes a Float position, which is not range-checked here, straight to the view model's
 * seekRecitation.
 */
package com.example

import com.example.ui.viewmodel.NoorViewModel

internal class SeekRecitationRef(
    private val viewModel: NoorViewModel
) : (Float) -> Unit {
    override fun invoke(position: Float) {
        viewModel.seekRecitation(position)
    }
}
