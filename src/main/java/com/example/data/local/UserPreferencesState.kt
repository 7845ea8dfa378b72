/*
 * Holds one immutable snapshot of the user's display, location, prayer-calculation, Quran-reading,
 * recitation and dhikr settings and progress. Every field has a default, so a no-argument
 * constructor gives a complete starting state.
 */
package com.example.data.local

import com.example.domain.model.PrayerCalculationMethod
import com.example.ui.theme.NoorLightingMode
import com.example.ui.theme.NoorUiFont

/**
 * Being a data class, a change is made with copy, and equality compares every field. Nothing ties
 * the nullable GPS coordinates to useGpsCoordinates, so the flag can be true while either
 * coordinate is still null. The default favoriteReciterIds already contains the default
 * selectedReciterId.
 */
data class UserPreferencesState(
    val lightingMode: NoorLightingMode = NoorLightingMode.SACRED_NIGHT,
    val uiFontId: String = NoorUiFont.defaultFont.id,
    val selectedCityId: String = "makkah",
    val gpsLatitude: Double? = null,
    val gpsLongitude: Double? = null,
    val useGpsCoordinates: Boolean = false,
    val calculationMethod: PrayerCalculationMethod = PrayerCalculationMethod.UMM_AL_QURA,
    val lastReadSurahId: Int = 1,
    val lastReadAyahNumber: Int = 1,
    val quranFontSizeSp: Float = 24f,
    val quranContinuousMushafMode: Boolean = true,
    val quranSepiaMode: Boolean = false,
    val bookmarkedAyahKeys: Set<String> = emptySet(),
    val favoriteSurahIds: Set<Int> = emptySet(),
    val selectedReciterId: String = "alafasy",
    val favoriteReciterIds: Set<String> = setOf("alafasy"),
    val quranPlaybackSpeed: Float = 1.0f,
    val selectedDhikrId: String = "subhanallah",
    val dhikrCurrentCount: Int = 0,
    val dhikrTargetCount: Int = 33,
    val dhikrLifetimeCount: Int = 0,
    val smartHapticsEnabled: Boolean = true,
    val telemetryEnabled: Boolean = false,
    val khatmahTargetDays: Int = 30,
    val completedKhatmahJuz: Set<Int> = emptySet(),
    val favoriteAsmaIds: Set<Int> = emptySet()
)
