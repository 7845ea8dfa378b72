/*
 * Adapts NoorViewModel.toggleBookmark to a (KnowledgeEntry) -> Unit, passing the same entry object
 * it receives to the view model.
 */
package com.example

import com.example.domain.model.KnowledgeEntry
import com.example.ui.viewmodel.NoorViewModel

internal class ToggleBookmark(
    private val viewModel: NoorViewModel,
) : (KnowledgeEntry) -> Unit {
    override fun invoke(entry: KnowledgeEntry) {
        viewModel.toggleBookmark(entry)
    }
}
