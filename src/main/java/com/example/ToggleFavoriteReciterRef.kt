/*
 * Forwards a reciter id string unchanged to the view model's toggleFavoriteReciter method each
 * time it is invoked.
 */
package com.example

import com.example.ui.viewmodel.NoorViewModel

internal class ToggleFavoriteReciterRef(
    private val viewModel: NoorViewModel
) : (String) -> Unit {
    override fun invoke(reciterId: String) {
        viewModel.toggleFavoriteReciter(reciterId)
    }
}
