/*
 * Toggles an asma id in the favorites set, stored as its decimal string, so id 7 is kept as "7". A
 * missing set counts as empty.
 */
package com.example.data.local

import androidx.datastore.preferences.core.MutablePreferences
import com.example.data.local.PreferencesManager.Keys.FAVORITE_ASMA_IDS

internal fun toggleFavoriteAsma(
    preferences: MutablePreferences,
    asmaId: Int,
) {
    val key = asmaId.toString()
    val set = preferences[FAVORITE_ASMA_IDS] ?: emptySet()
    preferences[FAVORITE_ASMA_IDS] = if (set.contains(key)) set - key else set + key
}
