/*
 * Persists one rotating adhkar offset in private SharedPreferences, so successive widget updates
 * can step through content and resume after a restart.
 */
package com.example.widget

import android.content.Context

/**
 * Lightweight preferences store for widget state
 * (such as tracking the rotating adhkar index).
 */
object NoorWidgetPreferencesStore {
    private const val PREF_NAME = "noor_widget_state"
    private const val KEY_ADHKAR_OFFSET = "widget_adhkar_offset"

    /**
     * Defaults to 0 when unset and is floored at 0 on read.
     */
    fun getAdhkarOffset(context: Context): Int {
        return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)
            .getInt(KEY_ADHKAR_OFFSET, 0)
            .coerceAtLeast(0)
    }

    fun incrementAdhkarOffset(context: Context): Int {
        val prefs = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)
        val currentOffset = prefs.getInt(KEY_ADHKAR_OFFSET, 0)
        // The offset cycles through 0..9999, so 9999 becomes 0; apply() updates memory at once and
        // writes to disk in the background.
        val newOffset = (currentOffset + 1) % 10000 // wraps around at 10000
        prefs.edit().putInt(KEY_ADHKAR_OFFSET, newOffset).apply()
        return newOffset
    }
}
