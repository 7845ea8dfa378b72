/*
 * Turns a list index into an item key by applying key to items at that index; an out-of-range
 * index throws.
 */
package com.example.ui.screens

import com.example.domain.model.KnowledgeEntry

class EditorialKnowledgeKey(
    private val key: (KnowledgeEntry) -> Any,
    private val items: List<KnowledgeEntry>,
) : (Int) -> Any {
    override fun invoke(
        index: Int,
    ): Any {
        return key(items[index])
    }
}
