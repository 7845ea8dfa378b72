/*
 * Click handler of one knowledge category chip: hands its category to onSelectCategory.
 */
package com.example.ui.screens

import com.example.domain.model.KnowledgeCategory

class CategorySelectAction(
    private val onSelectCategory: (KnowledgeCategory) -> Unit,
    private val category: KnowledgeCategory,
) : () -> Unit {
    override fun invoke() {
        onSelectCategory(category)
    }
}
