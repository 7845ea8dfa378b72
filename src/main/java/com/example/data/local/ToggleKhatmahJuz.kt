/*
 * Marks a juz complete or not by toggling its number, stored as a decimal string, in the completed
 * set, so juz 3 toggles "3". A missing set starts empty.
 */
package com.example.data.local

import androidx.datastore.preferences.core.MutablePreferences
import com.example.data.local.PreferencesManager.Keys.KHATMAH_COMPLETED_JUZ

internal fun toggleKhatmahJuz(
    preferences: MutablePreferences,
    juzNumber: Int,
) {
    val key = juzNumber.toString()
    val set = preferences[KHATMAH_COMPLETED_JUZ] ?: emptySet()
    preferences[KHATMAH_COMPLETED_JUZ] = if (set.contains(key)) set - key else set + key
}
