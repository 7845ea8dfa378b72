/*
 * Ignores whatever item it receives and returns null as the content type.
 */
package com.example.ui.screens

/** Default content type: every item gets none. */
private class ReciterItemsNullKey: (Any?) -> Any? {
    override operator fun invoke(item: Any?): Any? {
        return null
    }
}
