/*
 * Suspend edit block that stores whether smart haptics are on, under the dhikr smart-haptics key.
 */
package com.example.data.local

import androidx.datastore.preferences.core.MutablePreferences

internal class SetSmartHapticsEnabledEdit(private val enabled: Boolean) : suspend (MutablePreferences) -> Unit {
    override suspend fun invoke(prefs: MutablePreferences) {
        prefs[PreferencesManager.Keys.DHIKR_SMART_HAPTICS] = enabled
    }
}
