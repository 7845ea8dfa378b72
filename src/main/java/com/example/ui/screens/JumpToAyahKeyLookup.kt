/*
 * Adapts an item-based key function to an index by passing items[i] to key.
 */
package com.example.ui.screens

@Suppress("FunctionName", "UnusedVariable")
internal class JumpToAyahKeyLookup(
    private val key: (Int) -> Any,
    private val items: List<Int>
) : (Int) -> Any {
    override fun invoke(i: Int) = key(items[i])
}
