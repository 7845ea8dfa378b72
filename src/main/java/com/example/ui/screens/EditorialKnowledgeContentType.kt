/*
 * Turns a list index into a content type by applying contentType to items at that index; the
 * result may be null, and an out-of-range index throws.
 */
package com.example.ui.screens

import com.example.domain.model.KnowledgeEntry

class EditorialKnowledgeContentType(
    private val contentType: (KnowledgeEntry) -> Any?,
    private val items: List<KnowledgeEntry>,
) : (Int) -> Any? {
    override fun invoke(
        index: Int,
    ): Any? {
        return contentType(items[index])
    }
}
