/*
 * Forwards each query string unchanged to NoorViewModel.setKnowledgeSearch as a (String) -> Unit,
 * including an empty one.
 */
package com.example

import com.example.ui.viewmodel.NoorViewModel

internal class SetKnowledgeSearch(
    private val viewModel: NoorViewModel,
) : (String) -> Unit {
    override fun invoke(query: String) {
        viewModel.setKnowledgeSearch(query)
    }
}
