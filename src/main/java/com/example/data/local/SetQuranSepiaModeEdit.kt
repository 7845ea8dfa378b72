/*
 * Suspend edit block that stores the Quran sepia flag, replacing any earlier value under that key.
 */
package com.example.data.local

import androidx.datastore.preferences.core.MutablePreferences

internal class SetQuranSepiaModeEdit(private val enabled: Boolean) : suspend (MutablePreferences) -> Unit {
    override suspend fun invoke(prefs: MutablePreferences) {
        prefs[PreferencesManager.Keys.QURAN_SEPIA_MODE] = enabled
    }
}
