/*
 * Key function that ignores its argument and always returns null.
 */
package com.example.ui.screens

private data object SurahIndexNullKeyLambda : (Any?) -> Any? {
    override fun invoke(value: Any?): Any? =
        null
}
