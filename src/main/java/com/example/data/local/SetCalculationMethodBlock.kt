/*
 * Saves the chosen prayer calculation method as its id only, so the preference holds
 * PrayerCalculationMethod.id rather than the object.
 */
package com.example.data.local

import androidx.datastore.preferences.core.MutablePreferences
import com.example.data.local.PreferencesManager.Keys
import com.example.domain.model.PrayerCalculationMethod

internal class SetCalculationMethodBlock(private val method: PrayerCalculationMethod) {
    suspend operator fun invoke(prefs: MutablePreferences) {
        prefs[Keys.CALC_METHOD] = method.id
    }
}
