/*
 * Adds the ayah key to the bookmarked set when it is absent and removes it when present, then
 * writes the new set back. A missing set counts as empty.
 */
package com.example.data.local

import androidx.datastore.preferences.core.MutablePreferences
import com.example.data.local.PreferencesManager.Keys.QURAN_BOOKMARKED_AYAHS

internal fun toggleBookmarkedAyah(
    preferences: MutablePreferences,
    key: String,
) {
    val set = preferences[QURAN_BOOKMARKED_AYAHS] ?: emptySet()
    preferences[QURAN_BOOKMARKED_AYAHS] = if (set.contains(key)) set - key else set + key
}
