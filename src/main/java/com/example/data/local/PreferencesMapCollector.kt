/*
 * Turns each Preferences snapshot into one UserPreferencesState and emits it to the wrapped
 * collector. Every field is read by its key from PreferencesManager.Keys. A missing key takes a
 * fixed default, and enum names and ids are matched against their entries. Numbers are clamped
 * into ranges, and sets of number strings are parsed and filtered, so missing or malformed stored
 * data yields defaults rather than exceptions.
 */
package com.example.data.local

import androidx.datastore.preferences.core.Preferences
import com.example.domain.model.PrayerCalculationMethod
import com.example.ui.theme.NoorLightingMode
import com.example.ui.theme.NoorUiFont
import kotlinx.coroutines.flow.FlowCollector

/** Maps each Preferences snapshot to [UserPreferencesState] and forwards it downstream. */
class PreferencesMapCollector(
    private val collector: FlowCollector<UserPreferencesState>,
) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        // A missing key and a name that matches no NoorLightingMode entry both fall back to
        // SACRED_NIGHT.
        val modeStr = value[PreferencesManager.Keys.LIGHTING_MODE]
        val loadedMode = modeStr?.let { s -> 
            NoorLightingMode.entries.firstOrNull { it.name == s } 
        } ?: NoorLightingMode.SACRED_NIGHT
        
        // Matched on the entry's id rather than its name; no value or no match gives UMM_AL_QURA.
        val rawMethodId = value[PreferencesManager.Keys.CALC_METHOD]
        val loadedMethod = rawMethodId?.let { id -> 
            PrayerCalculationMethod.entries.firstOrNull { it.id == id } 
        } ?: PrayerCalculationMethod.UMM_AL_QURA
        
        // Juz numbers are stored as strings: non-numeric items are dropped and only 1..30 is kept,
        // e.g. {"3", "31", "x"} becomes {3}.
        val completedJuzSet = (value[PreferencesManager.Keys.KHATMAH_COMPLETED_JUZ] ?: emptySet())
            .mapNotNull { it.toIntOrNull() }
            .filter { it in 1..30 }
            .toSet()
        // Same parse-and-filter as above, with the range 1..99 here and 1..114 for favourite
        // surahs below.
        val favoriteAsmaIds = (value[PreferencesManager.Keys.FAVORITE_ASMA_IDS] ?: emptySet())
            .mapNotNull { it.toIntOrNull() }
            .filter { it in 1..99 }
            .toSet()
        val favoriteSurahIds = (value[PreferencesManager.Keys.QURAN_FAVORITE_SURAHS] ?: emptySet())
            .mapNotNull { it.toIntOrNull() }
            .filter { it in 1..114 }
            .toSet()
        // The stored id, or null when it is absent, goes through NoorUiFont.fromId, and the id of
        // the font it resolves to is kept rather than the raw stored value.
        val uiFontId = NoorUiFont.fromId(value[PreferencesManager.Keys.UI_FONT_ID]).id
        // Latitude and longitude have no default and stay null when unset.
        val gpsLatitude = value[PreferencesManager.Keys.GPS_LAT]
        val gpsLongitude = value[PreferencesManager.Keys.GPS_LON]
        val useGpsCoordinates = value[PreferencesManager.Keys.USE_GPS] ?: false
        // Defaults to 1 and is clamped to 1..114, e.g. a stored 120 becomes 114.
        val lastReadSurahId = (value[PreferencesManager.Keys.LAST_SURAH_ID] ?: 1).coerceIn(1, 114)
        // Only a floor of 1 is applied here; there is no upper bound.
        val lastReadAyahNumber = (value[PreferencesManager.Keys.LAST_AYAH_NUM] ?: 1).coerceAtLeast(1)
        // A missing size reads as 24; values are clamped to 18..36, so a stored 40f reads as 36f.
        val quranFontSizeSp = (value[PreferencesManager.Keys.QURAN_FONT_SP] ?: 24f).coerceIn(18f, 36f)
        val quranContinuousMushafMode = value[PreferencesManager.Keys.QURAN_CONTINUOUS_MUSHAF] ?: true
        val quranSepiaMode = value[PreferencesManager.Keys.QURAN_SEPIA_MODE] ?: false
        // Bookmark keys are passed through as stored, with no parsing or filtering.
        val bookmarkedAyahKeys = value[PreferencesManager.Keys.QURAN_BOOKMARKED_AYAHS] ?: emptySet()
        val selectedReciterId = value[PreferencesManager.Keys.RECITER_ID] ?: "alafasy"
        // A missing set defaults to one holding "alafasy", the same as the default reciter; a
        // stored empty set stays empty.
        val favoriteReciterIds = value[PreferencesManager.Keys.FAVORITE_RECITERS] ?: setOf("alafasy")
        val quranPlaybackSpeed = (value[PreferencesManager.Keys.QURAN_PLAYBACK_SPEED] ?: 1.0f).coerceIn(0.5f, 2.0f)
        val selectedDhikrId = value[PreferencesManager.Keys.DHIKR_ID] ?: "subhanallah"
        val dhikrCurrentCount = (value[PreferencesManager.Keys.DHIKR_CURRENT] ?: 0).coerceAtLeast(0)
        // Defaults to 33 and is clamped to 1..10_000, so the target is never zero or negative.
        val dhikrTargetCount = (value[PreferencesManager.Keys.DHIKR_TARGET] ?: 33).coerceIn(1, 10_000)
        val dhikrLifetimeCount = (value[PreferencesManager.Keys.DHIKR_LIFETIME] ?: 0).coerceAtLeast(0)
        val smartHapticsEnabled = value[PreferencesManager.Keys.DHIKR_SMART_HAPTICS] ?: true
        val telemetryEnabled = value[PreferencesManager.Keys.TELEMETRY_ENABLED] ?: false
        // A missing value defaults to 30; a stored 5 is raised to 7 and 120 is lowered to 90.
        val khatmahTargetDays = (value[PreferencesManager.Keys.KHATMAH_TARGET_DAYS] ?: 30).coerceIn(7, 90)

        val state = UserPreferencesState(
            lightingMode = loadedMode,
            uiFontId = uiFontId,
            selectedCityId = value[PreferencesManager.Keys.SELECTED_CITY_ID] ?: "makkah",
            gpsLatitude = gpsLatitude,
            gpsLongitude = gpsLongitude,
            useGpsCoordinates = useGpsCoordinates,
            calculationMethod = loadedMethod,
            lastReadSurahId = lastReadSurahId,
            lastReadAyahNumber = lastReadAyahNumber,
            quranFontSizeSp = quranFontSizeSp,
            quranContinuousMushafMode = quranContinuousMushafMode,
            quranSepiaMode = quranSepiaMode,
            bookmarkedAyahKeys = bookmarkedAyahKeys,
            favoriteSurahIds = favoriteSurahIds,
            selectedReciterId = selectedReciterId,
            favoriteReciterIds = favoriteReciterIds,
            quranPlaybackSpeed = quranPlaybackSpeed,
            selectedDhikrId = selectedDhikrId,
            dhikrCurrentCount = dhikrCurrentCount,
            dhikrTargetCount = dhikrTargetCount,
            dhikrLifetimeCount = dhikrLifetimeCount,
            smartHapticsEnabled = smartHapticsEnabled,
            telemetryEnabled = telemetryEnabled,
            khatmahTargetDays = khatmahTargetDays,
            completedKhatmahJuz = completedJuzSet,
            favoriteAsmaIds = favoriteAsmaIds,
        )
        // Runs inside the upstream collection, so this suspends until the downstream collector has
        // handled the state.
        collector.emit(state)
    }
}
