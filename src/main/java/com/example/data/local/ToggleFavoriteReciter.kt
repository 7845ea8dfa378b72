/*
 * Adds or removes a reciter id in the favorite reciters set and writes the new set back.
 */
package com.example.data.local

import androidx.datastore.preferences.core.MutablePreferences
import com.example.data.local.PreferencesManager.Keys.FAVORITE_RECITERS

internal fun toggleFavoriteReciter(
    preferences: MutablePreferences,
    reciterId: String,
) {
    // With no stored set the default holds "alafasy", so toggling "alafasy" first stores an empty
    // set.
    val set = preferences[FAVORITE_RECITERS] ?: setOf("alafasy")
    preferences[FAVORITE_RECITERS] = if (set.contains(reciterId)) set - reciterId else set + reciterId
}
