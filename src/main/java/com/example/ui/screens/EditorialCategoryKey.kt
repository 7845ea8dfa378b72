/*
 * Turns a list index into a category key by applying key to items at that index; an out-of-range
 * index throws.
 */
package com.example.ui.screens

import com.example.domain.model.KnowledgeCategory

class EditorialCategoryKey(
    private val key: (KnowledgeCategory) -> Any,
    private val items: List<KnowledgeCategory>,
) : (Int) -> Any {
    override fun invoke(
        index: Int,
    ): Any {
        return key(items[index])
    }
}
