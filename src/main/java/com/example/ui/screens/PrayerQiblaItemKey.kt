/*
 * Adapts a per-item key function to an index-based one by passing it items[index].
 */
package com.example.ui.screens

internal class PrayerQiblaItemKey(
    private val key:   (Any?) -> Any,
    private val items: List<Any?>
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
