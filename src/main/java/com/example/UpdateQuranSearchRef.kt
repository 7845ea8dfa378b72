/*
 * Adapts the view model to a (String) function that forwards each query unchanged to
 * updateQuranSearch.
 */
package com.example

import com.example.ui.viewmodel.NoorViewModel

internal class UpdateQuranSearchRef(
    private val viewModel: NoorViewModel
) : (String) -> Unit {
    override fun invoke(query: String) {
        viewModel.updateQuranSearch(query)
    }
}
