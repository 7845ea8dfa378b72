/*
 * Clears all completed juz of the khatmah in one preferences edit, leaving the target days
 * unchanged.
 */
package com.example.data.local

import androidx.datastore.preferences.core.MutablePreferences
import com.example.data.local.PreferencesManager.Keys

internal class ResetKhatmahProgressBlock {
    suspend operator fun invoke(prefs: MutablePreferences) {
        prefs[Keys.KHATMAH_COMPLETED_JUZ] = emptySet()
    }
}
