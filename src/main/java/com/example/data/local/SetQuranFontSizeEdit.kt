/*
 * Suspend edit block that saves the Quran font size in sp.
 */
package com.example.data.local

import androidx.datastore.preferences.core.MutablePreferences

internal class SetQuranFontSizeEdit(private val sizeSp: Float) : suspend (MutablePreferences) -> Unit {
    override suspend fun invoke(prefs: MutablePreferences) {
        // Clamped to 18–36, so a request of 40 saves as 36.
        prefs[PreferencesManager.Keys.QURAN_FONT_SP] = sizeSp.coerceIn(18f, 36f)
    }
}
