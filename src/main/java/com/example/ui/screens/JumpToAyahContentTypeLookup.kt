/*
 * Adapts an item-based contentType function to take an index by calling it with items[i].
 */
package com.example.ui.screens

@Suppress("FunctionName", "UnusedVariable")
internal class JumpToAyahContentTypeLookup(
    private val contentType: (Int) -> Any?,
    private val items: List<Int>
) : (Int) -> Any? {
    override fun invoke(i: Int) = contentType(items[i])
}
