/*
 * Forwards an order number to toggleFavoriteAsma, exposing it as an (Int) -> Unit callable.
 */
package com.example

import com.example.ui.viewmodel.NoorViewModel

internal class ToggleFavoriteAsma(
    private val viewModel: NoorViewModel,
) : (Int) -> Unit {
    override fun invoke(order: Int) {
        viewModel.toggleFavoriteAsma(order)
    }
}
