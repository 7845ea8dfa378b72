/*
 * A function that returns null as the content type for every item.
 */
package com.example.ui.screens

internal object NullContentType : (Any?) -> Any? {
    override fun invoke(item: Any?): Any? = null
}
