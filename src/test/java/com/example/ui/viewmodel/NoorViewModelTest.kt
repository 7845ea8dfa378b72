/*
 * Tests NoorViewModel directly against the real preference store and Robolectric's shadows for
 * alarms and services. The view model is built through a ViewModelProvider with the Application
 * factory, as the app does. State is seeded through a separate PreferencesManager before the view
 * model is created, and the store is cleared before each test. The view model's work runs on the
 * main looper, so a local awaitUntil idles that looper in a loop until a condition holds. After
 * each test the view model store is cleared and the looper drained.
 */
package com.example.ui.viewmodel

import android.app.AlarmManager
import android.app.Application
import android.content.Context
import android.os.Looper
import androidx.datastore.preferences.core.edit
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.example.data.local.PreferencesManager
import com.example.data.local.noorDataStore
import com.example.domain.model.PrayerKey
import com.example.domain.model.ReflectionMood
import com.example.domain.notifications.ReminderScheduler
import com.example.domain.overlay.FloatingAthkarOverlayService
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowSettings

@RunWith(AndroidJUnit4::class)
class NoorViewModelTest {
    private val app = ApplicationProvider.getApplicationContext<Application>()
    /**
     * A second manager over the same data store; it seeds values the new view model then reads at
     * start.
     */
    private val prefs = PreferencesManager(app)

    /**
     * The test owns this store; clearing it in clearViewModel clears the view model as its owner
     * would.
     */
    private val store = ViewModelStore()

    @Before
    fun clearStore() = runBlocking<Unit> {
        app.noorDataStore.edit { it.clear() }
    }

    /** Clears the view model as its owner would, so no write of it is left waiting on this looper. */
    @After
    fun clearViewModel() {
        store.clear()
        // Draining the looper after the clear runs the work the clear posted before the next test
        // starts.
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** Builds the view model the way the app does: an AndroidViewModel from the Application factory. */
    private fun newViewModel(): NoorViewModel =
        ViewModelProvider(store, ViewModelProvider.AndroidViewModelFactory(app))[NoorViewModel::class.java]

    /** Runs the main looper and waits (up to 20 s) until the condition holds. */
    private fun awaitUntil(condition: suspend () -> Boolean) {
        // Each round idles the main looper, checks the condition, then sleeps 20 ms, so the wait
        // is at most about 20 s of rounds.
        val deadline = System.currentTimeMillis() + 20_000
        while (System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            // The condition may suspend, so it is run with runBlocking on the test thread.
            if (runBlocking { condition() }) return
            Thread.sleep(20)
        }
        throw AssertionError("condition not met in time")
    }

    @Test
    fun incrementDhikrReportsWhenTargetIsReached() = runBlocking {
        // With a target of 2, the first increment takes the count from 0 to 1 and returns false.
        // The second reaches 2 and returns true.
        prefs.updateDhikrState(currentCount = 0, targetCount = 2)
        val vm = newViewModel()
        assertFalse(vm.incrementDhikr())
        assertTrue(vm.incrementDhikr())
    }

    @Test
    fun journalReflectionWithoutTitleIsTitledByItsMood() {
        val vm = newViewModel()
        // The journal flow is shared while subscribed, so the test keeps one collector on it.
        val job = CoroutineScope(Dispatchers.Main).launch { vm.journalEntries.collect {} }
        // The title is empty and the body has spaces around it. The check below finds the entry by
        // its trimmed body.
        vm.addJournalReflection("", "  تأمل في آية الكرسي  ", ReflectionMood.GRATITUDE)
        awaitUntil { vm.journalEntries.value.any { it.body == "تأمل في آية الكرسي" } }
        // Since no title was given, the stored title is the one derived from the GRATITUDE mood.
        assertEquals("تأمل في شكر", vm.journalEntries.value.first { it.body == "تأمل في آية الكرسي" }.title)
        // Cancelling the collector stops it before the view model is cleared.
        job.cancel()
    }

    @Test
    fun selectingCityRearmsRemindersForTheNewCity() = runBlocking<Unit> {
        // Only the Fajr prayer is enabled, so at most one alarm carries the FAJR reminder id.
        prefs.updateReminderSettings { it.copy(enabledAutoPrayers = setOf(PrayerKey.FAJR)) }
        val vm = newViewModel()
        val alarmManager = app.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        // Reads each scheduled alarm's pending intent, picks the one whose reminder id is FAJR,
        // and returns its body extra, or null if there is no such alarm.
        fun fajrAlarmBody(): String? = shadowOf(alarmManager).scheduledAlarms
            .map { shadowOf(it.operation).savedIntent }
            .firstOrNull { it.getStringExtra(ReminderScheduler.EXTRA_REMINDER_ID) == PrayerKey.FAJR.name }
            ?.getStringExtra(ReminderScheduler.EXTRA_BODY)

        // The view model re-arms the stored reminders at start (Makkah); wait for that first.
        awaitUntil { fajrAlarmBody()?.contains("مكة") == true }
        vm.selectCity("jakarta")
        // The Fajr alarm is scheduled again for Jakarta, and its body now names that city.
        awaitUntil { fajrAlarmBody()?.contains("جاكرتا") == true }
    }

    @Test
    fun liveOverlayTestStartsAndStopsTheService() {
        // The shadow reports overlay permission as granted before the view model starts the
        // service.
        ShadowSettings.setCanDrawOverlays(true)
        val vm = newViewModel()
        vm.launchLiveOverlayTest()
        // Robolectric only records the start intent; the service is built and run from that intent
        // below.
        val started = shadowOf(app).nextStartedService
        assertEquals(FloatingAthkarOverlayService::class.java.name, started.component?.className)
        // The started service runs in the foreground, and the settings report it as running.
        val service = Robolectric.buildService(FloatingAthkarOverlayService::class.java, started).create().startCommand(0, 1)
        awaitUntil { vm.overlaySettings.value.isOverlayActive }
        assertTrue(shadowOf(service.get()).isLastForegroundNotificationAttached)
        vm.stopLiveOverlay()
        // Stopping is likewise only recorded, so the test destroys the service itself and then
        // waits for the settings to report it inactive.
        val stopped = shadowOf(app).nextStoppedService
        assertEquals(FloatingAthkarOverlayService::class.java.name, stopped.component?.className)
        service.destroy()
        awaitUntil { !vm.overlaySettings.value.isOverlayActive }
    }
}

