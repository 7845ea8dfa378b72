/*
 * Saves latitude and longitude and sets USE_GPS to true in one edit, and any stored city id is
 * left as it is.
 */
package com.example.data.local

import androidx.datastore.preferences.core.MutablePreferences
import com.example.data.local.PreferencesManager.Keys

internal class SetGpsLocationBlock(private val latitude: Double, private val longitude: Double) {
    suspend operator fun invoke(prefs: MutablePreferences) {
        prefs[Keys.GPS_LAT] = latitude
        prefs[Keys.GPS_LON] = longitude
        prefs[Keys.USE_GPS] = true
    }
}
