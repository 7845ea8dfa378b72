/*
 * Tests PreferencesManager over the app's DataStore, which is cleared before each test. It checks
 * that setters clamp values, that picking a city turns GPS coordinates off and that the dhikr
 * counter survives concurrent increments. It also checks that the reminder codec round-trips text
 * containing its separators and that restoring a backup merges sets instead of overwriting them.
 * Each check reads state back with first() on a flow.
 */
package com.example.data.local

import androidx.datastore.preferences.core.edit
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.example.data.backup.NoorBackupPayload
import com.example.domain.model.CustomPushReminder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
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
    fun settingsAreClampedAndChoosingACityTurnsGpsOff() = runBlocking {
        manager.setQuranFontSize(40f)
        manager.setGpsLocation(21.4, 39.8)
        manager.selectCity("madinah")
        manager.updateOverlaySettings { it.copy(opacity = 0.2f) }

        val prefs = manager.preferencesFlow.first()
        assertEquals(36f, prefs.quranFontSizeSp) // clamped to 18..36
        assertFalse(prefs.useGpsCoordinates) // choosing a city turns GPS off
        // An opacity of 0.2 reads back as 0.45, so the manager raises lower values to that floor.
        assertEquals(0.45f, manager.overlaySettingsFlow.first().opacity)
    }

    @Test
    fun dhikrCounterIncrementsAtomicallyAndClamps() = runBlocking {
        // The large target keeps the count clear of clamping while 40 coroutines on
        // Dispatchers.Default increment in parallel. A read-then-write race would lose updates and
        // leave the count below 40.
        manager.updateDhikrState(currentCount = 0, targetCount = 10_000)
        (1..40).map { async(Dispatchers.Default) { manager.incrementDhikrAtomically() } }.awaitAll()
        var state = manager.preferencesFlow.first()
        assertEquals(40, state.dhikrCurrentCount)
        assertEquals(40, state.dhikrLifetimeCount)

        // A count of -5 is raised to 0 and a target of 0 to 1.
        manager.updateDhikrState(currentCount = -5, targetCount = 0)
        state = manager.preferencesFlow.first()
        assertEquals(0, state.dhikrCurrentCount)
        assertEquals(1, state.dhikrTargetCount)
    }

    @Test
    fun customPushReminderCodecRoundTripsTextWithSeparators() {
        // The id, title and body contain pipes and newlines, the separators the test name refers
        // to, and one title is empty. decode(encode(x)) must return x unchanged.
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

        // Before the merge the store holds bookmark 2:255, surah 18, juz 1 and a lifetime count of
        // 500. The backup adds one new bookmark (1:1) and two new juz (2 and 3), so the pair is
        // (1, 2). Favourites union to 18 and 36, the lifetime count keeps 500 over 100, and the
        // last-read surah is taken from the backup.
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
