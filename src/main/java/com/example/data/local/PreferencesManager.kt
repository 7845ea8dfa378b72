/*
 * Persists app settings and progress in a Preferences DataStore obtained from the context through
 * noorDataStore, and exposes them as three mapped flows: general user state, reminder settings
 * and overlay settings. Reads go through those flows, which fill in defaults for absent keys and
 * clean a few values on the way out. Writes go through suspend methods that each run a single edit
 * transaction. Toggle and counter methods read and write inside the same edit block, so each
 * change is computed from the stored value, while the two update methods take a snapshot from a
 * flow first and then write every field of the transformed result. mergeRestoredBackup folds a
 * backup payload into the existing data in one transaction and reports how many items it added.
 */
package com.example.data.local

import android.content.Context
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.doublePreferencesKey
import androidx.datastore.preferences.core.floatPreferencesKey
import androidx.datastore.preferences.core.intPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.core.stringSetPreferencesKey
import androidx.datastore.preferences.core.edit
import com.example.data.backup.NoorBackupPayload
import com.example.domain.model.OverlayCustomizationSettings
import com.example.domain.model.PrayerCalculationMethod
import com.example.domain.model.ReminderSettingsState
import com.example.ui.theme.NoorLightingMode
import com.example.ui.theme.NoorUiFont
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlin.jvm.internal.Ref

/**
 * Holds only the context, and every read and write resolves the store through noorDataStore at
 * the point of use.
 */
class PreferencesManager(private val context: Context) {

    private companion object {
        // Serialises the read, transform and write of the two update methods.
        val settingsUpdateMutex = Mutex()
    }

    /**
     * The string given to each key factory is the name under which the value is persisted.
     * Changing it makes previously saved values unreachable, and the flows then fall back to their
     * defaults. The key type must also stay the same for a given name, because the typed key
     * decides how the stored value is read.
     */
    internal object Keys {
        val LIGHTING_MODE = stringPreferencesKey("lighting_mode")
        val UI_FONT_ID = stringPreferencesKey("ui_font_id")
        val SELECTED_CITY_ID = stringPreferencesKey("selected_city_id")
        val GPS_LAT = doublePreferencesKey("gps_lat")
        val GPS_LON = doublePreferencesKey("gps_lon")
        val USE_GPS = booleanPreferencesKey("use_gps")
        val CALC_METHOD = stringPreferencesKey("calc_method")
        val LAST_SURAH_ID = intPreferencesKey("last_surah_id")
        val LAST_AYAH_NUM = intPreferencesKey("last_ayah_num")
        val QURAN_FONT_SP = floatPreferencesKey("quran_font_sp")
        val QURAN_CONTINUOUS_MUSHAF = booleanPreferencesKey("quran_continuous_mushaf")
        val QURAN_SEPIA_MODE = booleanPreferencesKey("quran_sepia_mode")
        /**
         * Each entry is a "surahId:ayahNumber" string, for example "2:255", as built by
         * toggleBookmarkedAyah.
         */
        val QURAN_BOOKMARKED_AYAHS = stringSetPreferencesKey("quran_bookmarked_ayahs")
        /**
         * The surah, juz and asma sets store integer ids as decimal strings, because the store
         * offers string sets only.
         */
        val QURAN_FAVORITE_SURAHS = stringSetPreferencesKey("quran_favorite_surahs")
        val RECITER_ID = stringPreferencesKey("reciter_id")
        val FAVORITE_RECITERS = stringSetPreferencesKey("favorite_reciters")
        val QURAN_PLAYBACK_SPEED = floatPreferencesKey("quran_playback_speed")
        val DHIKR_ID = stringPreferencesKey("dhikr_id")
        val DHIKR_CURRENT = intPreferencesKey("dhikr_current")
        val DHIKR_TARGET = intPreferencesKey("dhikr_target")
        val DHIKR_LIFETIME = intPreferencesKey("dhikr_lifetime")
        val DHIKR_SMART_HAPTICS = booleanPreferencesKey("dhikr_smart_haptics")
        val TELEMETRY_ENABLED = booleanPreferencesKey("telemetry_enabled")
        val KHATMAH_TARGET_DAYS = intPreferencesKey("khatmah_target_days")
        val KHATMAH_COMPLETED_JUZ = stringSetPreferencesKey("khatmah_completed_juz")
        val FAVORITE_ASMA_IDS = stringSetPreferencesKey("favorite_asma_ids")

        // 1. Reminder Keys
        val REM_CUSTOM_PRAYER_ENABLED = booleanPreferencesKey("rem_custom_prayer_enabled")
        val REM_CUSTOM_PRAYER_HOUR = intPreferencesKey("rem_custom_prayer_hour")
        val REM_CUSTOM_PRAYER_MIN = intPreferencesKey("rem_custom_prayer_min")
        val REM_CUSTOM_PRAYER_MSG = stringPreferencesKey("rem_custom_prayer_msg")

        val REM_MORNING_ENABLED = booleanPreferencesKey("rem_morning_enabled")
        val REM_MORNING_HOUR = intPreferencesKey("rem_morning_hour")
        val REM_MORNING_MIN = intPreferencesKey("rem_morning_min")
        val REM_MORNING_MSG = stringPreferencesKey("rem_morning_msg")

        val REM_EVENING_ENABLED = booleanPreferencesKey("rem_evening_enabled")
        val REM_EVENING_HOUR = intPreferencesKey("rem_evening_hour")
        val REM_EVENING_MIN = intPreferencesKey("rem_evening_min")
        val REM_EVENING_MSG = stringPreferencesKey("rem_evening_msg")

        val REM_WIRD_ENABLED = booleanPreferencesKey("rem_wird_enabled")
        val REM_WIRD_HOUR = intPreferencesKey("rem_wird_hour")
        val REM_WIRD_MIN = intPreferencesKey("rem_wird_min")
        val REM_WIRD_MSG = stringPreferencesKey("rem_wird_msg")

        val REM_AUTO_PRAYERS = stringSetPreferencesKey("rem_auto_prayers")
        /**
         * The offset is stored as a string, the name of its PrayerReminderOffset entry.
         */
        val REM_PRAYER_OFFSET = stringPreferencesKey("rem_prayer_offset")
        /**
         * Holds a single string, the list of custom push reminders as encoded by
         * CustomPushReminderCodec.
         */
        val REM_CUSTOM_PUSH_LIST = stringPreferencesKey("rem_custom_push_list")

        // 2. Overlay Keys
        val OVERLAY_STYLE_ID = intPreferencesKey("overlay_style_id")
        val OVERLAY_OPACITY = floatPreferencesKey("overlay_opacity")
        val OVERLAY_FONT_SP = floatPreferencesKey("overlay_font_sp")
        val OVERLAY_DURATION_SEC = intPreferencesKey("overlay_duration_sec")
        val OVERLAY_REPEAT_INTERVAL_SEC = intPreferencesKey("overlay_repeat_interval_sec")
        val OVERLAY_HAPTIC = booleanPreferencesKey("overlay_haptic")
    }

    /**
     * Recomputed for every preferences snapshot the store emits, through PreferencesMapCollector.
     * Absent keys fall back to fixed defaults, and some values are cleaned on the way out. The
     * font id goes through NoorUiFont.fromId, and the khatmah target days are clamped to 7..90.
     * The juz and asma sets are parsed to ints, dropping unparseable and out-of-range entries, so
     * {"3", "31", "x"} in the juz set reads as {3}.
     */
    val preferencesFlow: Flow<UserPreferencesState> = PreferencesMapFlow(context.noorDataStore.data)

    /**
     * Mapped through ReminderSettingsMapCollector. Missing hours and minutes take the defaults of
     * their ReminderKind, such as 06:00 for morning and 17:30 for evening; these are what
     * updateReminderSettings hands to its transform when nothing is stored yet. They are then
     * written back as explicit values.
     */
    val reminderSettingsFlow: Flow<ReminderSettingsState> = ReminderSettingsFlow(context.noorDataStore.data)

    /**
     * Maps only the overlay keys, through OverlayCustomizationCollector. The defaults are style 1,
     * opacity 0.92, 15 sp text, 6 s display and a 30 s repeat interval.
     */
    val overlaySettingsFlow: Flow<OverlayCustomizationSettings> = OverlayCustomizationFlow(context.noorDataStore.data)

    /**
     * The transform receives the state from a single take of reminderSettingsFlow, and every
     * reminder key is then rewritten from its result, including fields the transform left alone.
     * The snapshot is taken before the edit transaction starts, so the transform does not see
     * writes that land between the read and the edit. Returns the state that was passed to the
     * edit.
     */
    suspend fun updateReminderSettings(transform: (ReminderSettingsState) -> ReminderSettingsState): ReminderSettingsState = settingsUpdateMutex.withLock {
        val oldSettings = reminderSettingsFlow.first()
        val newSettings = transform(oldSettings)

        // All reminder keys are written in one edit, so observers never see a mix of old and new
        // reminder fields.
        context.noorDataStore.edit { preferences ->
            updateReminderSettings(preferences, newSettings)
        }
        newSettings
    }

    /**
     * Same snapshot, transform and write-all pattern as updateReminderSettings, applied to the six
     * overlay keys.
     */
    suspend fun updateOverlaySettings(transform: (OverlayCustomizationSettings) -> OverlayCustomizationSettings): OverlayCustomizationSettings = settingsUpdateMutex.withLock {
        val oldSettings = overlaySettingsFlow.first()
        val newSettings = transform(oldSettings)

        context.noorDataStore.edit { preferences ->
            updateOverlaySettings(preferences, newSettings)
        }
        newSettings
    }

    /**
     * Stores the mode's name. preferencesFlow matches it against the entries' names and uses
     * SACRED_NIGHT when the key is absent or matches none.
     */
    suspend fun setLightingMode(mode: NoorLightingMode) {
        context.noorDataStore.edit(SetLightingModeEdit(mode))
    }

    suspend fun setUiFontId(fontId: String) {
        // Normalises the id through fromId before storing, so only an id returned by fromId is
        // persisted; preferencesFlow applies the same mapping again on read.
        val safeId = NoorUiFont.fromId(fontId).id
        context.noorDataStore.edit(SetUiFontIdEdit(safeId))
    }

    /**
     * The id is stored as given, and the GPS flag is switched off in the same edit. It is read
     * back as "makkah" only when the key is absent.
     */
    suspend fun selectCity(cityId: String) {
        context.noorDataStore.edit { SelectCityBlock(cityId)(it) }
    }

    /**
     * Writes latitude and longitude in one transaction, so readers never see the pair
     * half-updated, and switches the GPS flag on.
     */
    suspend fun setGpsLocation(latitude: Double, longitude: Double) {
        context.noorDataStore.edit { SetGpsLocationBlock(latitude, longitude)(it) }
    }

    suspend fun setCalculationMethod(method: PrayerCalculationMethod) {
        context.noorDataStore.edit { SetCalculationMethodBlock(method)(it) }
    }

    /**
     * Surah and ayah are written together so a reader never pairs one position's surah with
     * another position's ayah. The surah is clamped to 1..114 and the ayah raised to at least 1.
     */
    suspend fun setLastRead(surahId: Int, ayahNumber: Int) {
        context.noorDataStore.edit { SetLastReadBlock(surahId, ayahNumber)(it) }
    }

    suspend fun setQuranFontSize(sizeSp: Float) {
        context.noorDataStore.edit(SetQuranFontSizeEdit(sizeSp))
    }

    suspend fun setQuranContinuousMushafMode(enabled: Boolean) {
        context.noorDataStore.edit(SetQuranContinuousMushafModeEdit(enabled))
    }

    suspend fun setQuranSepiaMode(enabled: Boolean) {
        context.noorDataStore.edit(SetQuranSepiaModeEdit(enabled))
    }

    /**
     * Returns without writing for surah ids outside 1..114 and ayah numbers below 1. Otherwise
     * the "surah:ayah" string is removed when stored and added when not. Example: toggling
     * (2, 255) on an empty set stores {"2:255"}, and toggling it again removes it.
     */
    suspend fun toggleBookmarkedAyah(surahId: Int, ayahNumber: Int) {
        if (surahId !in 1..114 || ayahNumber < 1) return
        val key = "$surahId:$ayahNumber"
        context.noorDataStore.edit { prefs ->
            toggleBookmarkedAyah(prefs, key)
        }
    }

    /**
     * The check and the write happen inside the edit block, so both see the same stored set.
     * Toggling 18 on {"1","18"} gives {"1"}, and toggling 36 gives {"1","18","36"}. Ids outside
     * 1..114 return without writing.
     */
    suspend fun toggleFavoriteSurah(surahId: Int) {
        if (surahId !in 1..114) return
        val parsedId = surahId.toString()
        context.noorDataStore.edit { prefs ->
            toggleFavoriteSurah(prefs, parsedId)
        }
    }

    suspend fun setSelectedReciter(reciterId: String) {
        context.noorDataStore.edit(SetSelectedReciterEdit(reciterId))
    }

    /**
     * Same in-transaction toggle as for favourite surahs, but any reciter id is accepted without a
     * range check.
     */
    suspend fun toggleFavoriteReciter(reciterId: String) {
        context.noorDataStore.edit { prefs ->
            toggleFavoriteReciter(prefs, reciterId)
        }
    }

    suspend fun setQuranPlaybackSpeed(speed: Float) {
        context.noorDataStore.edit(SetQuranPlaybackSpeedEdit(speed))
    }

    /**
     * Reads the target, current and lifetime counts inside one edit, so each call adds exactly one
     * to both the current and lifetime counts. Returns true when the new count equals the target:
     * with current 32 and target 33, the count becomes 33 and the result is true. The next call
     * goes past the target, so the count starts over at 1 and the result is false.
     */
    suspend fun incrementDhikrAtomically(): Boolean {
        // Captured by the edit block and read only after edit completes.
        val targetReached = Ref.BooleanRef()
        context.noorDataStore.edit { prefs ->
            IncrementDhikrAtomicallyBlock(targetReached)(prefs)
        }
        return targetReached.element
    }

    /**
     * Null arguments leave their keys untouched, so a caller can change only the dhikr id or only
     * the count. The lifetime total is added to and never overwritten, and only for positive
     * increments; zero or negative values leave it as it is. All given fields are written in one
     * transaction.
     */
    suspend fun updateDhikrState(
        dhikrId: String? = null,
        currentCount: Int? = null,
        targetCount: Int? = null,
        incrementLifetimeBy: Int = 0
    ) {
        context.noorDataStore.edit { prefs ->
            updateDhikrState(prefs, dhikrId, currentCount, targetCount, incrementLifetimeBy)
        }
    }

    suspend fun setSmartHapticsEnabled(enabled: Boolean) {
        context.noorDataStore.edit(SetSmartHapticsEnabledEdit(enabled))
    }

    suspend fun setTelemetryEnabled(enabled: Boolean) {
        context.noorDataStore.edit(SetTelemetryEnabledEdit(enabled))
    }

    /**
     * Values are clamped to 7..90 before storing.
     */
    suspend fun setKhatmahTargetDays(days: Int) {
        context.noorDataStore.edit { SetKhatmahTargetDaysBlock(days)(it) }
    }

    /**
     * Ignores numbers outside 1..30. Otherwise it adds or removes the decimal string; for example,
     * toggling 5 on {"4","5"} leaves {"4"}.
     */
    suspend fun toggleKhatmahJuz(juzNumber: Int) {
        if (juzNumber !in 1..30) return
        context.noorDataStore.edit { prefs ->
            toggleKhatmahJuz(prefs, juzNumber)
        }
    }

    /**
     * Clears only the completed-juz set; the target days stay as they are.
     */
    suspend fun resetKhatmahProgress() {
        context.noorDataStore.edit { ResetKhatmahProgressBlock()(it) }
    }

    /**
     * Same toggle pattern, with ids limited to 1..99 to match the range preferencesFlow keeps on
     * read.
     */
    suspend fun toggleFavoriteAsma(asmaId: Int) {
        if (asmaId !in 1..99) return
        context.noorDataStore.edit { prefs ->
            toggleFavoriteAsma(prefs, asmaId)
        }
    }

    /**
     * Applies a backup in one edit transaction (MergeRestoredBackupBlock). Set-valued fields are
     * unioned with what is stored, so nothing is removed; the scalar settings are overwritten
     * with clamped payload values, and the lifetime dhikr count keeps the larger side. Returns
     * (bookmarksAdded, juzAdded).
     */
    suspend fun mergeRestoredBackup(payload: NoorBackupPayload): Pair<Int, Int> {
        val bookmarksAdded = Ref.IntRef()
        val juzAdded = Ref.IntRef()

        context.noorDataStore.edit { prefs ->
            MergeRestoredBackupBlock(payload, bookmarksAdded, juzAdded)(prefs)
        }

        return bookmarksAdded.element to juzAdded.element
    }
}
