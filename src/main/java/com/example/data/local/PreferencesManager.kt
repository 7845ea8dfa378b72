/*
 * Persists app settings and progress in a Preferences DataStore obtained from the context through
 * getNoorDataStore, and exposes them as three mapped flows: general user state, reminder settings
 * and overlay settings. Reads go through those flows, which fill in defaults for absent keys and
 * clean a few values on the way out. Writes go through suspend methods that each run a single edit
 * transaction. Toggle and counter methods read and write inside the same edit block, so each
 * change is computed from the stored value, while the two update methods take a snapshot from a
 * flow first and then write every field of the transformed result. mergeRestoredBackup folds a
 * backup payload into the existing data in one transaction and reports how many items it added.
 */
package com.example.data.local

import android.content.Context
import androidx.datastore.preferences.core.PreferencesKeys
import androidx.datastore.preferences.core.edit
import com.example.data.backup.NoorBackupPayload
import com.example.domain.model.OverlayCustomizationSettings
import com.example.domain.model.PrayerCalculationMethod
import com.example.domain.model.ReminderSettingsState
import com.example.ui.theme.NoorLightingMode
import com.example.ui.theme.NoorUiFont
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map

/**
 * Holds only the context, and every read and write resolves the store through getNoorDataStore at
 * the point of use.
 */
class PreferencesManager(private val context: Context) {

    /**
     * The string given to each key factory is the name under which the value is persisted.
     * Changing it makes previously saved values unreachable, and the flows then fall back to their
     * defaults. The key type must also stay the same for a given name, because the typed key
     * decides how the stored value is read.
     */
    private object Keys {
        val LIGHTING_MODE = PreferencesKeys.stringKey("lighting_mode")
        val UI_FONT_ID = PreferencesKeys.stringKey("ui_font_id")
        val SELECTED_CITY_ID = PreferencesKeys.stringKey("selected_city_id")
        val GPS_LAT = PreferencesKeys.doubleKey("gps_lat")
        val GPS_LON = PreferencesKeys.doubleKey("gps_lon")
        val USE_GPS = PreferencesKeys.booleanKey("use_gps")
        val CALC_METHOD = PreferencesKeys.stringKey("calc_method")
        val LAST_SURAH_ID = PreferencesKeys.intKey("last_surah_id")
        val LAST_AYAH_NUM = PreferencesKeys.intKey("last_ayah_num")
        val QURAN_FONT_SP = PreferencesKeys.floatKey("quran_font_sp")
        val QURAN_CONTINUOUS_MUSHAF = PreferencesKeys.booleanKey("quran_continuous_mushaf")
        val QURAN_SEPIA_MODE = PreferencesKeys.booleanKey("quran_sepia_mode")
        /**
         * Each entry is a "surahId:ayahNumber" string, for example "2:255", as built by
         * toggleBookmarkedAyah.
         */
        val QURAN_BOOKMARKED_AYAHS = PreferencesKeys.stringSetKey("quran_bookmarked_ayahs")
        /**
         * The surah, juz and asma sets store integer ids as decimal strings, because the store
         * offers string sets only.
         */
        val QURAN_FAVORITE_SURAHS = PreferencesKeys.stringSetKey("quran_favorite_surahs")
        val RECITER_ID = PreferencesKeys.stringKey("reciter_id")
        val FAVORITE_RECITERS = PreferencesKeys.stringSetKey("favorite_reciters")
        val QURAN_PLAYBACK_SPEED = PreferencesKeys.floatKey("quran_playback_speed")
        val DHIKR_ID = PreferencesKeys.stringKey("dhikr_id")
        val DHIKR_CURRENT = PreferencesKeys.intKey("dhikr_current")
        val DHIKR_TARGET = PreferencesKeys.intKey("dhikr_target")
        val DHIKR_LIFETIME = PreferencesKeys.intKey("dhikr_lifetime")
        val DHIKR_SMART_HAPTICS = PreferencesKeys.booleanKey("dhikr_smart_haptics")
        val TELEMETRY_ENABLED = PreferencesKeys.booleanKey("telemetry_enabled")
        val KHATMAH_TARGET_DAYS = PreferencesKeys.intKey("khatmah_target_days")
        val KHATMAH_COMPLETED_JUZ = PreferencesKeys.stringSetKey("khatmah_completed_juz")
        val FAVORITE_ASMA_IDS = PreferencesKeys.stringSetKey("favorite_asma_ids")

        // 1. Reminder Keys
        val REM_CUSTOM_PRAYER_ENABLED = PreferencesKeys.booleanKey("rem_custom_prayer_enabled")
        val REM_CUSTOM_PRAYER_HOUR = PreferencesKeys.intKey("rem_custom_prayer_hour")
        val REM_CUSTOM_PRAYER_MIN = PreferencesKeys.intKey("rem_custom_prayer_min")
        val REM_CUSTOM_PRAYER_MSG = PreferencesKeys.stringKey("rem_custom_prayer_msg")

        val REM_MORNING_ENABLED = PreferencesKeys.booleanKey("rem_morning_enabled")
        val REM_MORNING_HOUR = PreferencesKeys.intKey("rem_morning_hour")
        val REM_MORNING_MIN = PreferencesKeys.intKey("rem_morning_min")
        val REM_MORNING_MSG = PreferencesKeys.stringKey("rem_morning_msg")

        val REM_EVENING_ENABLED = PreferencesKeys.booleanKey("rem_evening_enabled")
        val REM_EVENING_HOUR = PreferencesKeys.intKey("rem_evening_hour")
        val REM_EVENING_MIN = PreferencesKeys.intKey("rem_evening_min")
        val REM_EVENING_MSG = PreferencesKeys.stringKey("rem_evening_msg")

        val REM_WIRD_ENABLED = PreferencesKeys.booleanKey("rem_wird_enabled")
        val REM_WIRD_HOUR = PreferencesKeys.intKey("rem_wird_hour")
        val REM_WIRD_MIN = PreferencesKeys.intKey("rem_wird_min")
        val REM_WIRD_MSG = PreferencesKeys.stringKey("rem_wird_msg")

        val REM_AUTO_PRAYERS = PreferencesKeys.stringSetKey("rem_auto_prayers")
        /**
         * The offset is stored as a string, not an int, and is passed through to
         * ReminderSettingsState unchanged.
         */
        val REM_PRAYER_OFFSET = PreferencesKeys.stringKey("rem_prayer_offset")
        /**
         * Holds a single string that is read into customPushUpListJson; this class never parses
         * it.
         */
        val REM_CUSTOM_PUSH_LIST = PreferencesKeys.stringKey("rem_custom_push_list")

        // 2. Overlay Keys
        val OVERLAY_STYLE_ID = PreferencesKeys.intKey("overlay_style_id")
        val OVERLAY_OPACITY = PreferencesKeys.floatKey("overlay_opacity")
        val OVERLAY_FONT_SP = PreferencesKeys.floatKey("overlay_font_sp")
        val OVERLAY_DURATION_SEC = PreferencesKeys.intKey("overlay_duration_sec")
        val OVERLAY_REPEAT_INTERVAL_SEC = PreferencesKeys.intKey("overlay_repeat_interval_sec")
        val OVERLAY_HAPTIC = PreferencesKeys.booleanKey("overlay_haptic")
    }

    /**
     * Recomputed for every preferences snapshot the store emits. Absent keys fall back to fixed
     * defaults, and some values are cleaned on the way out. The font id goes through
     * NoorUiFont.fromId, and a target-days value outside KHATMAH_ALLOWED_TARGET_DAYS becomes 30.
     * The juz and asma sets are parsed to ints, dropping unparseable and out-of-range entries, so
     * {"3", "31", "x"} in the juz set reads as {3}.
     */
    val preferencesFlow: Flow<UserPreferencesState> = context.getNoorDataStore().data.map { preferences ->
        UserPreferencesState(
            lightingMode = preferences[Keys.LIGHTING_MODE] ?: NoorLightingMode.FAJR.id,
            uiFontId = NoorUiFont.fromId(preferences[Keys.UI_FONT_ID]).id,
            selectedCityId = preferences[Keys.SELECTED_CITY_ID] ?: AppConstants.DEFAULT_CITY_ID,
            gpsLat = preferences[Keys.GPS_LAT],
            gpsLon = preferences[Keys.GPS_LON],
            useGps = preferences[Keys.USE_GPS] ?: false,
            calcMethod = preferences[Keys.CALC_METHOD] ?: PrayerCalculationMethod.AUTO.id,
            lastSurahId = preferences[Keys.LAST_SURAH_ID] ?: 1,
            lastAyahNum = preferences[Keys.LAST_AYAH_NUM] ?: 1,
            quranFontSizeSp = preferences[Keys.QURAN_FONT_SP] ?: 28f,
            quranContinuousMushafMode = preferences[Keys.QURAN_CONTINUOUS_MUSHAF] ?: false,
            quranSepiaMode = preferences[Keys.QURAN_SEPIA_MODE] ?: false,
            bookmarkedAyahs = preferences[Keys.QURAN_BOOKMARKED_AYAHS] ?: emptySet(),
            favoriteSurahs = preferences[Keys.QURAN_FAVORITE_SURAHS] ?: emptySet(),
            selectedReciterId = preferences[Keys.RECITER_ID] ?: "mishary_ar",
            favoriteReciterIds = preferences[Keys.FAVORITE_RECITERS] ?: emptySet(),
            quranPlaybackSpeed = preferences[Keys.QURAN_PLAYBACK_SPEED] ?: 1.0f,
            dhikrId = preferences[Keys.DHIKR_ID] ?: "subhan_allah",
            dhikrCurrentCount = preferences[Keys.DHIKR_CURRENT] ?: 0,
            dhikrTargetCount = preferences[Keys.DHIKR_TARGET] ?: 33,
            dhikrLifetimeTotal = preferences[Keys.DHIKR_LIFETIME] ?: 0,
            smartHapticsEnabled = preferences[Keys.DHIKR_SMART_HAPTICS] ?: true,
            telemetryEnabled = preferences[Keys.TELEMETRY_ENABLED] ?: false,
            khatmahTargetDays = if (AppConstants.KHATMAH_ALLOWED_TARGET_DAYS.contains(preferences[Keys.KHATMAH_TARGET_DAYS] ?: 30)) (preferences[Keys.KHATMAH_TARGET_DAYS] ?: 30) else 30,
            khatmahCompletedJuz = (preferences[Keys.KHATMAH_COMPLETED_JUZ] ?: emptySet()).mapNotNull { it.toIntOrNull() }.filter { it in 1..30 }.toSet(),
            favoriteAsmaIds = (preferences[Keys.FAVORITE_ASMA_IDS] ?: emptySet()).mapNotNull { it.toIntOrNull() }.filter { it in 1..99 }.toSet()
        )
    }

    /**
     * These defaults, such as 06:00 for morning and 17:00 for evening, are what
     * updateReminderSettings hands to its transform when nothing is stored yet. They are then
     * written back as explicit values.
     */
    val reminderSettingsFlow: Flow<ReminderSettingsState> = context.getNoorDataStore().data.map { preferences ->
        ReminderSettingsState(
            customPrayerReminderEnabled = preferences[Keys.REM_CUSTOM_PRAYER_ENABLED] ?: false,
            customPrayerHour = preferences[Keys.REM_CUSTOM_PRAYER_HOUR] ?: 12,
            customPrayerMin = preferences[Keys.REM_CUSTOM_PRAYER_MIN] ?: 0,
            customPrayerMessage = preferences[Keys.REM_CUSTOM_PRAYER_MSG] ?: "حان وقت الصلاة 🕌",

            morningAzkarEnabled = preferences[Keys.REM_MORNING_ENABLED] ?: false,
            morningAzkarHour = preferences[Keys.REM_MORNING_HOUR] ?: 6,
            morningAzkarMin = preferences[Keys.REM_MORNING_MIN] ?: 0,
            morningAzkarMessage = preferences[Keys.REM_MORNING_MSG] ?: "حان وقت أذكار الصباح ☀️",

            eveningAzkarEnabled = preferences[Keys.REM_EVENING_ENABLED] ?: false,
            eveningAzkarHour = preferences[Keys.REM_EVENING_HOUR] ?: 17,
            eveningAzkarMin = preferences[Keys.REM_EVENING_MIN] ?: 0,
            eveningAzkarMessage = preferences[Keys.REM_EVENING_MSG] ?: "حان وقت أذكار المساء 🌙",

            wirdRecitationEnabled = preferences[Keys.REM_WIRD_ENABLED] ?: false,
            wirdRecitationHour = preferences[Keys.REM_WIRD_HOUR] ?: 20,
            wirdRecitationMin = preferences[Keys.REM_WIRD_MIN] ?: 0,
            wirdRecitationMessage = preferences[Keys.REM_WIRD_MSG] ?: "حان وقت ختمتك اليومية 📖",

            autoPrayerJums = preferences[Keys.REM_AUTO_PRAYERS] ?: setOf("fajr", "asr", "isha"),
            prayerTimeOffsetMins = preferences[Keys.REM_PRAYER_OFFSET] ?: "",
            customPushUpListJson = preferences[Keys.REM_CUSTOM_PUSH_LIST] ?: ""
        )
    }

    /**
     * Maps only the overlay keys. The defaults are opacity 0.85, 18 sp text, 8 s display and a 120
     * s repeat interval.
     */
    val overlaySettingsFlow: Flow<OverlayCustomizationSettings> = context.getNoorDataStore().data.map { preferences ->
        OverlayCustomizationSettings(
            selectedStyleId = preferences[Keys.OVERLAY_STYLE_ID] ?: 0,
            opacity = preferences[Keys.OVERLAY_OPACITY] ?: 0.85f,
            fontSizeSp = preferences[Keys.OVERLAY_FONT_SP] ?: 18f,
            displayDurationSec = preferences[Keys.OVERLAY_DURATION_SEC] ?: 8,
            repeatIntervalSec = preferences[Keys.OVERLAY_REPEAT_INTERVAL_SEC] ?: 120,
            hapticEnabled = preferences[Keys.OVERLAY_HAPTIC] ?: true
        )
    }

    /**
     * The transform receives the state from a single take of reminderSettingsFlow, and every
     * reminder key is then rewritten from its result, including fields the transform left alone.
     * The snapshot is taken before the edit transaction starts, so the transform does not see
     * writes that land between the read and the edit. Returns the state that was passed to the
     * edit.
     */
    suspend fun updateReminderSettings(transform: (ReminderSettingsState) -> ReminderSettingsState): ReminderSettingsState {
        val oldSettings = reminderSettingsFlow.first()
        val newSettings = transform(oldSettings)

        // All reminder keys are written in one edit, so observers never see a mix of old and new
        // reminder fields.
        context.getNoorDataStore().edit { preferences ->
            preferences[Keys.REM_CUSTOM_PRAYER_ENABLED] = newSettings.customPrayerReminderEnabled
            preferences[Keys.REM_CUSTOM_PRAYER_HOUR] = newSettings.customPrayerHour
            preferences[Keys.REM_CUSTOM_PRAYER_MIN] = newSettings.customPrayerMin
            preferences[Keys.REM_CUSTOM_PRAYER_MSG] = newSettings.customPrayerMessage

            preferences[Keys.REM_MORNING_ENABLED] = newSettings.morningAzkarEnabled
            preferences[Keys.REM_MORNING_HOUR] = newSettings.morningAzkarHour
            preferences[Keys.REM_MORNING_MIN] = newSettings.morningAzkarMin
            preferences[Keys.REM_MORNING_MSG] = newSettings.morningAzkarMessage

            preferences[Keys.REM_EVENING_ENABLED] = newSettings.eveningAzkarEnabled
            preferences[Keys.REM_EVENING_HOUR] = newSettings.eveningAzkarHour
            preferences[Keys.REM_EVENING_MIN] = newSettings.eveningAzkarMin
            preferences[Keys.REM_EVENING_MSG] = newSettings.eveningAzkarMessage

            preferences[Keys.REM_WIRD_ENABLED] = newSettings.wirdRecitationEnabled
            preferences[Keys.REM_WIRD_HOUR] = newSettings.wirdRecitationHour
            preferences[Keys.REM_WIRD_MIN] = newSettings.wirdRecitationMin
            preferences[Keys.REM_WIRD_MSG] = newSettings.wirdRecitationMessage

            preferences[Keys.REM_AUTO_PRAYERS] = newSettings.autoPrayerJums
            preferences[Keys.REM_PRAYER_OFFSET] = newSettings.prayerTimeOffsetMins
            preferences[Keys.REM_CUSTOM_PUSH_LIST] = newSettings.customPushUpListJson
        }
        return newSettings
    }

    /**
     * Same snapshot, transform and write-all pattern as updateReminderSettings, applied to the six
     * overlay keys.
     */
    suspend fun updateOverlaySettings(transform: (OverlayCustomizationSettings) -> OverlayCustomizationSettings): OverlayCustomizationSettings {
        val oldSettings = overlaySettingsFlow.first()
        val newSettings = transform(oldSettings)

        context.getNoorDataStore().edit { preferences ->
            preferences[Keys.OVERLAY_STYLE_ID] = newSettings.selectedStyleId
            preferences[Keys.OVERLAY_OPACITY] = newSettings.opacity
            preferences[Keys.OVERLAY_FONT_SP] = newSettings.fontSizeSp
            preferences[Keys.OVERLAY_DURATION_SEC] = newSettings.displayDurationSec
            preferences[Keys.OVERLAY_REPEAT_INTERVAL_SEC] = newSettings.repeatIntervalSec
            preferences[Keys.OVERLAY_HAPTIC] = newSettings.hapticEnabled
        }
        return newSettings
    }

    /**
     * Stores the mode's id string. preferencesFlow passes it through unchecked and uses FAJR's id
     * only when the key is absent.
     */
    suspend fun setLightingMode(mode: NoorLightingMode) {
        context.getNoorDataStore().edit { it[Keys.LIGHTING_MODE] = mode.id }
    }

    suspend fun setUiFontId(fontId: String) {
        // Normalises the id through fromId before storing, so only an id returned by fromId is
        // persisted; preferencesFlow applies the same mapping again on read.
        val safeId = NoorUiFont.fromId(fontId).id
        context.getNoorDataStore().edit { it[Keys.UI_FONT_ID] = safeId }
    }

    /**
     * The id is stored as given and read back with AppConstants.DEFAULT_CITY_ID only when the key
     * is absent.
     */
    suspend fun selectCity(cityId: String) {
        context.getNoorDataStore().edit { it[Keys.SELECTED_CITY_ID] = cityId }
    }

    /**
     * Writes latitude and longitude in one transaction, so readers never see the pair
     * half-updated.
     */
    suspend fun setGpsLocation(latitude: Double, longitude: Double) {
        context.getNoorDataStore().edit {
            it[Keys.GPS_LAT] = latitude
            it[Keys.GPS_LON] = longitude
        }
    }

    suspend fun setCalculationMethod(method: PrayerCalculationMethod) {
        context.getNoorDataStore().edit { it[Keys.CALC_METHOD] = method.id }
    }

    /**
     * Surah and ayah are written together so a reader never pairs one position's surah with
     * another position's ayah. No range check is applied here.
     */
    suspend fun setLastRead(surahId: Int, ayahNumber: Int) {
        context.getNoorDataStore().edit {
            it[Keys.LAST_SURAH_ID] = surahId
            it[Keys.LAST_AYAH_NUM] = ayahNumber
        }
    }

    suspend fun setQuranFontSize(sizeSp: Float) {
        context.getNoorDataStore().edit { it[Keys.QURAN_FONT_SP] = sizeSp }
    }

    suspend fun setQuranContinuousMushafMode(enabled: Boolean) {
        context.getNoorDataStore().edit { it[Keys.QURAN_CONTINUOUS_MUSHAF] = enabled }
    }

    suspend fun setQuranSepiaMode(enabled: Boolean) {
        context.getNoorDataStore().edit { it[Keys.QURAN_SEPIA_MODE] = enabled }
    }

    /**
     * Returns without writing for surah ids outside 1..114 and ayah numbers below 1. Presence is
     * tested through toQuranAyahReferenceOrNull()?.key rather than raw string equality. On a
     * match, every stored entry with that key is removed; otherwise the "surah:ayah" string is
     * added. Entries for which the parser yields null never match and are kept. Example: toggling
     * (2, 255) on an empty set stores {"2:255"}, and toggling it again removes it.
     */
    suspend fun toggleBookmarkedAyah(surahId: Int, ayahNumber: Int) {
        if (surahId !in 1..114 || ayahNumber < 1) return
        val key = "$surahId:$ayahNumber"
        context.getNoorDataStore().edit { prefs ->
            val current = prefs[Keys.QURAN_BOOKMARKED_AYAHS] ?: emptySet()
            if (current.any { it.toQuranAyahReferenceOrNull()?.key == key }) {
                prefs[Keys.QURAN_BOOKMARKED_AYAHS] = current.filterNotTo(mutableSetOf()) { it.toQuranAyahReferenceOrNull()?.key == key }
            } else {
                val mutable = current.toMutableSet()
                mutable.add(key)
                prefs[Keys.QURAN_BOOKMARKED_AYAHS] = mutable
            }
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
        context.getNoorDataStore().edit { prefs ->
            val current = prefs[Keys.QURAN_FAVORITE_SURAHS] ?: emptySet()
            if (current.contains(parsedId)) {
                prefs[Keys.QURAN_FAVORITE_SURAHS] = current - parsedId
            } else {
                prefs[Keys.QURAN_FAVORITE_SURAHS] = current + parsedId
            }
        }
    }

    suspend fun setSelectedReciter(reciterId: String) {
        context.getNoorDataStore().edit { it[Keys.RECITER_ID] = reciterId }
    }

    /**
     * Same in-transaction toggle as for favourite surahs, but any reciter id is accepted without a
     * range check.
     */
    suspend fun toggleFavoriteReciter(reciterId: String) {
        context.getNoorDataStore().edit { prefs ->
            val current = prefs[Keys.FAVORITE_RECITERS] ?: emptySet()
            if (current.contains(reciterId)) {
                prefs[Keys.FAVORITE_RECITERS] = current - reciterId
            } else {
                prefs[Keys.FAVORITE_RECITERS] = current + reciterId
            }
        }
    }

    suspend fun setQuranPlaybackSpeed(speed: Float) {
        context.getNoorDataStore().edit { it[Keys.QURAN_PLAYBACK_SPEED] = speed }
    }

    /**
     * Reads the current, target and lifetime counts inside one edit, so each call adds exactly one
     * to both the current and lifetime counts. Returns true once the new count reaches the target:
     * with current 32 and target 33, the count becomes 33 and the result is true. The count is not
     * reset here, so every later call also returns true (34 ≥ 33) until updateDhikrState sets a
     * new count.
     */
    suspend fun incrementDhikrAtomically(): Boolean {
        // Captured by the edit lambda and read only after edit completes.
        var targetReached = false
        context.getNoorDataStore().edit { prefs ->
            val current = prefs[Keys.DHIKR_CURRENT] ?: 0
            val target = prefs[Keys.DHIKR_TARGET] ?: 33
            val lifetime = prefs[Keys.DHIKR_LIFETIME] ?: 0

            val newCount = current + 1
            prefs[Keys.DHIKR_CURRENT] = newCount
            prefs[Keys.DHIKR_LIFETIME] = lifetime + 1

            if (newCount >= target) {
                targetReached = true
            }
        }
        return targetReached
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
        context.getNoorDataStore().edit { prefs ->
            dhikrId?.let { prefs[Keys.DHIKR_ID] = it }
            currentCount?.let { prefs[Keys.DHIKR_CURRENT] = it }
            targetCount?.let { prefs[Keys.DHIKR_TARGET] = it }

            if (incrementLifetimeBy > 0) {
                val current = prefs[Keys.DHIKR_LIFETIME] ?: 0
                prefs[Keys.DHIKR_LIFETIME] = current + incrementLifetimeBy
            }
        }
    }

    suspend fun setSmartHapticsEnabled(enabled: Boolean) {
        context.getNoorDataStore().edit { prefs ->
            prefs[Keys.DHIKR_SMART_HAPTICS] = enabled
        }
    }

    suspend fun setTelemetryEnabled(enabled: Boolean) {
        context.getNoorDataStore().edit { it[Keys.TELEMETRY_ENABLED] = enabled }
    }

    /**
     * Values outside KHATMAH_ALLOWED_TARGET_DAYS are replaced with KHATMAH_DEFAULT_TARGET_DAYS
     * before storing.
     */
    suspend fun setKhatmahTargetDays(days: Int) {
        context.getNoorDataStore().edit {
            it[Keys.KHATMAH_TARGET_DAYS] = if (AppConstants.KHATMAH_ALLOWED_TARGET_DAYS.contains(days)) days else AppConstants.KHATMAH_DEFAULT_TARGET_DAYS
        }
    }

    /**
     * Ignores numbers outside 1..30. Otherwise it adds or removes the decimal string; for example,
     * toggling 5 on {"4","5"} leaves {"4"}.
     */
    suspend fun toggleKhatmahJuz(juzNumber: Int) {
        if (juzNumber !in 1..30) return
        context.getNoorDataStore().edit { prefs ->
            val current = prefs[Keys.KHATMAH_COMPLETED_JUZ] ?: emptySet()
            val parsed = juzNumber.toString()
            if (current.contains(parsed)) {
                prefs[Keys.KHATMAH_COMPLETED_JUZ] = current - parsed
            } else {
                prefs[Keys.KHATMAH_COMPLETED_JUZ] = current + parsed
            }
        }
    }

    /**
     * Clears only the completed-juz set; the target days stay as they are.
     */
    suspend fun resetKhatmahProgress() {
        context.getNoorDataStore().edit { prefs ->
            prefs[Keys.KHATMAH_COMPLETED_JUZ] = emptySet()
        }
    }

    /**
     * Same toggle pattern, with ids limited to 1..99 to match the range preferencesFlow keeps on
     * read.
     */
    suspend fun toggleFavoriteAsma(asmaId: Int) {
        if (asmaId !in 1..99) return
        context.getNoorDataStore().edit { prefs ->
            val current = prefs[Keys.FAVORITE_ASMA_IDS] ?: emptySet()
            val parsed = asmaId.toString()
            if (current.contains(parsed)) {
                prefs[Keys.FAVORITE_ASMA_IDS] = current - parsed
            } else {
                prefs[Keys.FAVORITE_ASMA_IDS] = current + parsed
            }
        }
    }

    /**
     * Applies a backup in one edit transaction. Scalar fields present in the payload overwrite
     * stored values, and null ones leave them alone. Set-valued fields are unioned with what is
     * stored, so nothing is removed. Returns (bookmarksAdded, favoritesRestored); reciter
     * favourites and juz merges are not counted.
     */
    suspend fun mergeRestoredBackup(payload: NoorBackupPayload): Pair<Int, Int> {
        var bookmarksAdded = 0
        var favoritesRestored = 0

        context.getNoorDataStore().edit { prefs ->
            payload.selectedCityId?.let { prefs[Keys.SELECTED_CITY_ID] = it }
            payload.selectedReciterId?.let { prefs[Keys.RECITER_ID] = it }
            // Surah and ayah come from the same reference, so the last-read pair stays consistent.
            payload.lastReadReference?.let {
                prefs[Keys.LAST_SURAH_ID] = it.surahId
                prefs[Keys.LAST_AYAH_NUM] = it.ayahNumber
            }
            payload.quranFontSizeSp?.let { prefs[Keys.QURAN_FONT_SP] = it }
            payload.quranPlaybackSpeed?.let { prefs[Keys.QURAN_PLAYBACK_SPEED] = it }
            payload.overlayStyleId?.let { prefs[Keys.OVERLAY_STYLE_ID] = it }
            payload.overlayOpacity?.let { prefs[Keys.OVERLAY_OPACITY] = it }
            payload.overlayRepeatIntervalSeconds?.let { prefs[Keys.OVERLAY_REPEAT_INTERVAL_SEC] = it }

            // currentBookmarks is the snapshot taken before the merge, and each payload key is
            // checked against it through toQuranAyahReferenceOrNull()?.key. Example: with
            // {"2:255"} stored and payload keys 2:255 and 1:1, the merge adds "1:1" and counts 1.
            // A key repeated in the payload is counted each time it passes the check but stored
            // only once.
            val currentBookmarks = prefs[Keys.QURAN_BOOKMARKED_AYAHS] ?: emptySet()
            val mergedBookmarks = currentBookmarks.toMutableSet()
            payload.bookmarkedAyahReferences.forEach {
                val key = it.key
                if (currentBookmarks.none { values -> values.toQuranAyahReferenceOrNull()?.key == key }) {
                    mergedBookmarks.add(key)
                    bookmarksAdded += 1
                }
            }
            prefs[Keys.QURAN_BOOKMARKED_AYAHS] = mergedBookmarks

            val currentFavorites = prefs[Keys.QURAN_FAVORITE_SURAHS] ?: emptySet()
            val mergedFavorites = currentFavorites.toMutableSet()
            payload.favoriteSurahIds.forEach {
                val parsed = it.toString()
                // A stored value matches either as the exact string or as the same integer, so a
                // stored "07" already counts as surah 7 and is not added again.
                if (currentFavorites.none { value -> value == parsed || value.toIntOrNull() == it }) {
                    mergedFavorites.add(parsed)
                    favoritesRestored += 1
                }
            }
            prefs[Keys.QURAN_FAVORITE_SURAHS] = mergedFavorites

            // A plain string union; the set absorbs duplicates, and nothing is counted.
            val currentFavoriteReciters = prefs[Keys.FAVORITE_RECITERS] ?: emptySet()
            val mergedFavoriteReciters = currentFavoriteReciters.toMutableSet()
            payload.favoriteReciterIds.forEach {
                if (it !in currentFavoriteReciters) {
                    mergedFavoriteReciters.add(it)
                }
            }
            prefs[Keys.FAVORITE_RECITERS] = mergedFavoriteReciters

            val currentCompletedJuz = prefs[Keys.KHATMAH_COMPLETED_JUZ] ?: emptySet()
            // The stored juz set is round-tripped through ints, so non-numeric stored entries are
            // dropped and "05" is rewritten as "5". Payload values are added as given, and
            // preferencesFlow still drops any outside 1..30 when reading.
            val mergedCompletedJuz = currentCompletedJuz.mapNotNull { it.toIntOrNull() }.toMutableSet()
            payload.khatmahCompletedJuz.forEach { mergedCompletedJuz.add(it) }
            prefs[Keys.KHATMAH_COMPLETED_JUZ] = mergedCompletedJuz.map { it.toString() }.toSet()

            val targetDays = payload.khatmahTargetDays
            // A null or disallowed target from the backup leaves the stored target unchanged
            // rather than falling back to the default.
            if (targetDays != null && targetDays in AppConstants.KHATMAH_ALLOWED_TARGET_DAYS) {
                prefs[Keys.KHATMAH_TARGET_DAYS] = targetDays
            }
        }

        return bookmarksAdded to favoritesRestored
    }
}
