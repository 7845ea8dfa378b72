/*
 * Suspend edit block that stores the continuous mushaf flag, overwriting any earlier value under
 * that key.
 */
package com.example.data.local

import androidx.datastore.preferences.core.MutablePreferences

internal class SetQuranContinuousMushafModeEdit(private val enabled: Boolean) : suspend (MutablePreferences) -> Unit {
    override suspend fun invoke(prefs: MutablePreferences) {
        prefs[PreferencesManager.Keys.QURAN_CONTINUOUS_MUSHAF] = enabled
    }
}
