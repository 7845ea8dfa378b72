/*
 * Supplies a per-item function that returns null for any item it is given.
 */
package com.example.ui.screens

internal object PrayerQiblaNullKey : (Any?) -> Any? {
    override fun invoke(item: Any?): Any? = null
}
