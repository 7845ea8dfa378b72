/*
 * Implements the (Reciter) function type, so callers that hold only a function can reach the view
 * model's selectReciter.
 */
package com.example

import com.example.domain.model.Reciter
import com.example.ui.viewmodel.NoorViewModel

internal class SelectReciterRef(
    private val viewModel: NoorViewModel
) : (Reciter) -> Unit {
    override fun invoke(reciter: Reciter) {
        viewModel.selectReciter(reciter)
    }
}
