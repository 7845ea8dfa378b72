/*
 * Key function that maps every item to null, ignoring its argument.
 */
package com.example.ui.screens

@Suppress("FunctionName")
internal object JumpToAyahNullKey : (Int) -> Nothing? {
    override fun invoke(item: Int): Nothing? = null
}
