/*
 * Stores the khatmah target in days, clamped to 7 through 90, so 3 becomes 7 and 120 becomes 90.
 */
package com.example.data.local

import androidx.datastore.preferences.core.MutablePreferences
import com.example.data.local.PreferencesManager.Keys
import kotlin.ranges.coerceIn

internal class SetKhatmahTargetDaysBlock(private val days: Int) {
    suspend operator fun invoke(prefs: MutablePreferences) {
        prefs[Keys.KHATMAH_TARGET_DAYS] = days.coerceIn(7, 90)
    }
}
