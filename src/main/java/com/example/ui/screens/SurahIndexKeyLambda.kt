/*
 * Maps a list index to a key by applying key to that item.
 */
package com.example.ui.screens

private data class SurahIndexKeyLambda(
    val key: (Any?) -> Any?,
    val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        return key(items[index])
    }
}
