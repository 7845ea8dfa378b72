/*
 * Suspend function object, usable as a DataStore edit transform, that writes the lighting mode's
 * name under its key.
 */
package com.example.data.local

import androidx.datastore.preferences.core.MutablePreferences
import com.example.ui.theme.NoorLightingMode

internal class SetLightingModeEdit(private val mode: NoorLightingMode) : suspend (MutablePreferences) -> Unit {
    override suspend fun invoke(prefs: MutablePreferences) {
        prefs[PreferencesManager.Keys.LIGHTING_MODE] = mode.name
    }
}
