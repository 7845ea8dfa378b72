/*
 * Adds the surah key to the favorite set when it is missing and removes it when present. A missing
 * set is treated as empty.
 */
package com.example.data.local

import androidx.datastore.preferences.core.MutablePreferences
import com.example.data.local.PreferencesManager.Keys.QURAN_FAVORITE_SURAHS

internal fun toggleFavoriteSurah(
    preferences: MutablePreferences,
    key: String,
) {
    val set = preferences[QURAN_FAVORITE_SURAHS] ?: emptySet()
    preferences[QURAN_FAVORITE_SURAHS] = if (set.contains(key)) set - key else set + key
}
