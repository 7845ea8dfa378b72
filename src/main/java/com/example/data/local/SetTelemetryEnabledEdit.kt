/*
 * Suspend edit block that stores the telemetry on/off flag under its preferences key, replacing
 * any earlier value.
 */
package com.example.data.local

import androidx.datastore.preferences.core.MutablePreferences

internal class SetTelemetryEnabledEdit(private val enabled: Boolean) : suspend (MutablePreferences) -> Unit {
    override suspend fun invoke(prefs: MutablePreferences) {
        prefs[PreferencesManager.Keys.TELEMETRY_ENABLED] = enabled
    }
}
