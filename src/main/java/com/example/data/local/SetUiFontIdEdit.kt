/*
 * Suspend edit block that writes the font id string, unchanged, under the UI font key.
 */
package com.example.data.local

import androidx.datastore.preferences.core.MutablePreferences

internal class SetUiFontIdEdit(private val safeFontId: String) : suspend (MutablePreferences) -> Unit {
    override suspend fun invoke(prefs: MutablePreferences) {
        prefs[PreferencesManager.Keys.UI_FONT_ID] = safeFontId
    }
}
