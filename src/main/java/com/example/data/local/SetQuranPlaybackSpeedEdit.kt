/*
 * Suspend edit block that saves the Quran playback speed.
 */
package com.example.data.local

import androidx.datastore.preferences.core.MutablePreferences

internal class SetQuranPlaybackSpeedEdit(private val speed: Float) : suspend (MutablePreferences) -> Unit {
    override suspend fun invoke(prefs: MutablePreferences) {
        // Clamped to 0.5–2.0, so a request of 3.0 saves as 2.0.
        prefs[PreferencesManager.Keys.QURAN_PLAYBACK_SPEED] = speed.coerceIn(0.5f, 2.0f)
    }
}
