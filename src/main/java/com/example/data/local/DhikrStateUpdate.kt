/*
 * Writes only the non-null dhikr fields into a mutable preferences snapshot, clamping the counts
 * and adding a positive increment to the lifetime total.
 */
package com.example.data.local

import androidx.datastore.preferences.core.MutablePreferences

import com.example.data.local.PreferencesManager.Keys

internal suspend fun updateDhikrState(
    preferences: MutablePreferences,
    dhikrId: String?,
    currentCount: Int?,
    targetCount: Int?,
    incrementLifetimeBy: Int
) {
    dhikrId?.let { preferences[Keys.DHIKR_ID] = it }
    currentCount?.let { preferences[Keys.DHIKR_CURRENT] = it.coerceAtLeast(0) }
    // The target is clamped to 1..10,000, so 0 is stored as 1.
    targetCount?.let { preferences[Keys.DHIKR_TARGET] = it.coerceIn(1, 10_000) }
    if (incrementLifetimeBy > 0) {
        preferences[Keys.DHIKR_LIFETIME] = (preferences[Keys.DHIKR_LIFETIME] ?: 0) + incrementLifetimeBy
    }
}
