/*
 * Maps an index to the contentType result for the item there.
 */
package com.example.ui.screens

private class TasbihCategoryContentTypeLambda(
    private val contentType: (Any?) -> Any?,
    private val items: List<*>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
