/*
 * Content-type function that returns null for any argument it receives.
 */
package com.example.ui.screens

object EditorialKnowledgeNullContentType : (Any?) -> Nothing? {
    override fun invoke(
        item: Any?,
    ): Nothing? = null
}
