package com.example.data.local

import androidx.datastore.preferences.core.edit
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.example.data.backup.NoorBackupPayload
import com.example.domain.model.CustomPushReminder
import com.example.domain.model.PrayerKey
import com.example.domain.model.PrayerReminderOffset
import com.example.ui.theme.NoorLightingMode
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class PreferencesManagerTest {
    private lateinit var manager: PreferencesManager

    @Before
    fun clearStore() = runBlocking {
        val context = ApplicationProvider.getApplicationContext<android.content.Context>()
        context.noorDataStore.edit { it.clear() }
        manager = PreferencesManager(context)
    }

    @Test
    fun settingsWrittenComeBackThroughFlows() = runBlocking {
        manager.setLightingMode(NoorLightingMode.MORNING_LIGHT)
        manager.setQuranFontSize(40f)
        manager.setGpsLocation(21.4, 39.8)
        manager.selectCity("madinah")
        manager.updateReminderSettings {
            it.copy(
                morningAdhkarEnabled = true,
                enabledAutoPrayers = setOf(PrayerKey.FAJR, PrayerKey.ISHA),
                prayerOffset = PrayerReminderOffset.TEN_MIN_BEFORE
            )
        }
        manager.updateOverlaySettings { it.copy(opacity = 0.2f, repeatIntervalSeconds = 60) }

        val prefs = manager.preferencesFlow.first()
        assertEquals(NoorLightingMode.MORNING_LIGHT, prefs.lightingMode)
        assertEquals(36f, prefs.quranFontSizeSp) // clamped to 18..36
        assertEquals("madinah", prefs.selectedCityId)
        assertFalse(prefs.useGpsCoordinates) // choosing a city turns GPS off
        assertEquals(21.4, prefs.gpsLatitude!!, 0.0)

        val reminders = manager.reminderSettingsFlow.first()
        assertTrue(reminders.morningAdhkarEnabled)
        assertEquals(setOf(PrayerKey.FAJR, PrayerKey.ISHA), reminders.enabledAutoPrayers)
        assertEquals(PrayerReminderOffset.TEN_MIN_BEFORE, reminders.prayerOffset)

        val overlay = manager.overlaySettingsFlow.first()
        assertEquals(0.45f, overlay.opacity)
        assertEquals(60, overlay.repeatIntervalSeconds)
    }

    @Test
    fun dhikrCounterIncrementsAtomicallyWrapsAndClamps() = runBlocking {
        manager.updateDhikrState(currentCount = 0, targetCount = 10_000)
        (1..40).map { async(Dispatchers.Default) { manager.incrementDhikrAtomically() } }.awaitAll()
        var state = manager.preferencesFlow.first()
        assertEquals(40, state.dhikrCurrentCount)
        assertEquals(40, state.dhikrLifetimeCount)

        manager.updateDhikrState(currentCount = 32, targetCount = 33)
        assertTrue(manager.incrementDhikrAtomically()) // 33 reaches the target
        assertFalse(manager.incrementDhikrAtomically()) // past the target: starts over at 1
        assertEquals(1, manager.preferencesFlow.first().dhikrCurrentCount)

        manager.updateDhikrState(currentCount = -5, targetCount = 0)
        state = manager.preferencesFlow.first()
        assertEquals(0, state.dhikrCurrentCount)
        assertEquals(1, state.dhikrTargetCount)
    }

    @Test
    fun customPushReminderCodecRoundTripsTextWithSeparators() {
        val reminders = listOf(
            CustomPushReminder("id|1\n", "عنوان | مع\nسطر", "نص|\n|", 7, 45, enabled = false, targetRoute = "quran"),
            CustomPushReminder("id2", "", "b", 23, 0)
        )
        assertEquals(reminders, CustomPushReminderCodec.decode(CustomPushReminderCodec.encode(reminders)))
    }

    @Test
    fun mergeRestoredBackupUnionsSets() = runBlocking {
        manager.toggleBookmarkedAyah(2, 255)
        manager.toggleFavoriteSurah(18)
        manager.toggleKhatmahJuz(1)
        manager.updateDhikrState(incrementLifetimeBy = 500)

        val (bookmarksAdded, juzAdded) = manager.mergeRestoredBackup(
            NoorBackupPayload(
                schemaVersion = 1,
                exportedAtMillis = 0L,
                lastReadSurahId = 3,
                lastReadAyahNumber = 7,
                quranFontSizeSp = 26f,
                quranContinuousMushafMode = false,
                quranSepiaMode = true,
                bookmarkedAyahKeys = setOf("2:255", "1:1"),
                favoriteSurahIds = setOf(36),
                favoriteAsmaIds = setOf(5),
                selectedDhikrId = "alhamdulillah",
                dhikrLifetimeCount = 100,
                khatmahTargetDays = 15,
                completedKhatmahJuz = setOf(1, 2, 3),
                journalEntries = emptyList()
            )
        )

        assertEquals(1, bookmarksAdded)
        assertEquals(2, juzAdded)
        val state = manager.preferencesFlow.first()
        assertEquals(setOf("2:255", "1:1"), state.bookmarkedAyahKeys)
        assertEquals(setOf(18, 36), state.favoriteSurahIds)
        assertEquals(setOf(1, 2, 3), state.completedKhatmahJuz)
        assertEquals(500, state.dhikrLifetimeCount) // the larger lifetime count is kept
        assertEquals(3, state.lastReadSurahId)
    }
}
