/*
 * Adapts a per-item content-type function to an index lookup by passing it items[index].
 */
package com.example.ui.screens

internal class PrayerQiblaItemContentType(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
