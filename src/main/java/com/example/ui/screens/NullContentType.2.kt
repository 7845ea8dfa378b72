/*
 * A content-type lookup that ignores its item and always returns null.
 */
package com.example.ui.screens

internal object NullContentType : (Any?) -> Nothing? {
  override operator fun invoke(item: Any?): Nothing? = null
}
