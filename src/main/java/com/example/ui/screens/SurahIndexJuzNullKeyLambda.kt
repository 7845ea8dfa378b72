/*
 * Key function that always returns null, whatever value it receives.
 */
package com.example.ui.screens

private data object SurahIndexJuzNullKeyLambda : (Any?) -> Any? {
    override fun invoke(value: Any?): Any? =
        null
}
