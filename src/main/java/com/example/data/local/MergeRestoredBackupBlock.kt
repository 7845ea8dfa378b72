/*
 * Merges a restored backup payload into the stored preferences within one edit. Set-valued
 * collections are combined as unions with the payload's entries. Scalar settings are overwritten
 * by clamped payload values. The lifetime dhikr count keeps whichever side is larger. The numbers
 * of newly added bookmarks and completed juz are left in the two IntRefs for the caller.
 */
package com.example.data.local

import androidx.datastore.preferences.core.MutablePreferences
import com.example.data.backup.NoorBackupPayload
import com.example.data.local.PreferencesManager.Keys
import kotlin.jvm.internal.Ref
import kotlin.math.max
import kotlin.ranges.coerceAtLeast
import kotlin.ranges.coerceIn

internal class MergeRestoredBackupBlock(
    private val payload: NoorBackupPayload,
    private val addedBookmarks: Ref.IntRef,
    private val addedJuz: Ref.IntRef,
) {
    suspend operator fun invoke(prefs: MutablePreferences) {
        val previousBookmarks = prefs[Keys.QURAN_BOOKMARKED_AYAHS].orEmpty()
        val mergedBookmarks = previousBookmarks + payload.bookmarkedAyahKeys
        // A set union drops duplicates, so the size difference counts only new keys: 5 stored plus
        // 3 incoming with 1 overlap gives 7, so 2 are added.
        addedBookmarks.element = (mergedBookmarks.size - previousBookmarks.size).coerceAtLeast(0)
        prefs[Keys.QURAN_BOOKMARKED_AYAHS] = mergedBookmarks

        val previousFavorites = prefs[Keys.QURAN_FAVORITE_SURAHS].orEmpty()
        prefs[Keys.QURAN_FAVORITE_SURAHS] =
            previousFavorites + payload.favoriteSurahIds.map { it.toString() }

        val previousAsma = prefs[Keys.FAVORITE_ASMA_IDS].orEmpty()
        prefs[Keys.FAVORITE_ASMA_IDS] = previousAsma + payload.favoriteAsmaIds.map { it.toString() }

        val previousJuz = prefs[Keys.KHATMAH_COMPLETED_JUZ].orEmpty()
        val mergedJuz = previousJuz + payload.completedKhatmahJuz.map { it.toString() }
        addedJuz.element = (mergedJuz.size - previousJuz.size).coerceAtLeast(0)
        prefs[Keys.KHATMAH_COMPLETED_JUZ] = mergedJuz

        // These scalars replace the stored values rather than merging with them, and use the same
        // ranges that SetKhatmahTargetDaysBlock and SetLastReadBlock apply.
        prefs[Keys.KHATMAH_TARGET_DAYS] = payload.khatmahTargetDays.coerceIn(7, 90)
        prefs[Keys.LAST_SURAH_ID] = payload.lastReadSurahId.coerceIn(1, 114)
        prefs[Keys.LAST_AYAH_NUM] = payload.lastReadAyahNumber.coerceAtLeast(1)
        prefs[Keys.QURAN_FONT_SP] = payload.quranFontSizeSp.coerceIn(18f, 36f)
        prefs[Keys.QURAN_CONTINUOUS_MUSHAF] = payload.quranContinuousMushafMode
        prefs[Keys.QURAN_SEPIA_MODE] = payload.quranSepiaMode
        prefs[Keys.DHIKR_ID] = payload.selectedDhikrId

        val currentLifetime = prefs[Keys.DHIKR_LIFETIME] ?: 0
        // Taking the maximum means a restore never lowers a lifetime count that has grown on this
        // device.
        prefs[Keys.DHIKR_LIFETIME] = max(currentLifetime, payload.dhikrLifetimeCount)
    }
}
