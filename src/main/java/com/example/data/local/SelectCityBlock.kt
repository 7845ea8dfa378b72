/*
 * Stores the chosen city id and sets USE_GPS to false in the same edit, the opposite of
 * SetGpsLocationBlock.
 */
package com.example.data.local

import androidx.datastore.preferences.core.MutablePreferences
import com.example.data.local.PreferencesManager.Keys

internal class SelectCityBlock(private val cityId: String) {
    suspend operator fun invoke(prefs: MutablePreferences) {
        prefs[Keys.SELECTED_CITY_ID] = cityId
        prefs[Keys.USE_GPS] = false
    }
}
