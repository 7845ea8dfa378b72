/*
 * Records the last read position with the surah id clamped to 1 through 114 and the ayah number
 * raised to at least 1, with no upper limit per surah.
 */
package com.example.data.local

import androidx.datastore.preferences.core.MutablePreferences
import com.example.data.local.PreferencesManager.Keys
import kotlin.ranges.coerceAtLeast
import kotlin.ranges.coerceIn

internal class SetLastReadBlock(private val surahId: Int, private val ayahNumber: Int) {
    suspend operator fun invoke(prefs: MutablePreferences) {
        prefs[Keys.LAST_SURAH_ID] = surahId.coerceIn(1, 114)
        prefs[Keys.LAST_AYAH_NUM] = ayahNumber.coerceAtLeast(1)
    }
}
