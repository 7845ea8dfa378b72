/*
 * Suspend edit block that writes the given reciter id string, unchanged, under the reciter key.
 */
package com.example.data.local

import androidx.datastore.preferences.core.MutablePreferences

internal class SetSelectedReciterEdit(private val reciterId: String) : suspend (MutablePreferences) -> Unit {
    override suspend fun invoke(prefs: MutablePreferences) {
        prefs[PreferencesManager.Keys.RECITER_ID] = reciterId
    }
}
