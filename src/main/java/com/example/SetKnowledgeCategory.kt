/*
 * Adapts NoorViewModel.setKnowledgeCategory to a (KnowledgeCategory) -> Unit, and every call hands
 * the given category to the view model unchanged.
 */
package com.example

import com.example.domain.model.KnowledgeCategory
import com.example.ui.viewmodel.NoorViewModel

/** Knowledge Base handlers. */
internal class SetKnowledgeCategory(
    private val viewModel: NoorViewModel,
) : (KnowledgeCategory) -> Unit {
    override fun invoke(category: KnowledgeCategory) {
        viewModel.setKnowledgeCategory(category)
    }
}
