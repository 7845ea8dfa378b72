package com.example.ui.screens

import android.app.Application
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.datastore.preferences.core.edit
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.example.data.local.noorDataStore
import com.example.ui.viewmodel.NoorViewModel
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertNotEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.annotation.Config

// A tall screen, so the times row below the countdown card is composed.
@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "w411dp-h1400dp")
class PrayerQiblaScreenTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    @Test
    fun pickingACityChangesTheTimesShown() {
        val app = ApplicationProvider.getApplicationContext<Application>()
        runBlocking { app.noorDataStore.edit { it.clear() } }
        val vm = NoorViewModel(app)
        val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        activity.setContent {
            val schedule by vm.prayerSchedule.collectAsState()
            val prefs by vm.preferences.collectAsState()
            val ambient by vm.ambientSoundState.collectAsState()
            val heading by vm.compassAzimuth.collectAsState()
            val feedback by vm.locationFeedback.collectAsState()
            PrayerQiblaScreen(
                schedule, prefs.calculationMethod, heading, vm.hasCompassHardware, feedback, 0, ambient,
                vm::fetchCoarseLocation, {}, vm::toggleAmbientMute, vm::cycleAmbientSoundscape,
                vm::startCompass, vm::stopCompass, vm::setLocationDeniedFeedback,
                vm::selectCalculationMethod, vm::selectCity, false, vm::scheduleSunnahFastingReminder, 0
            )
        }
        compose.awaitUntil { vm.prayerSchedule.value.city.id == "makkah" && vm.prayerSchedule.value.entries.isNotEmpty() }
        val makkahFajr = vm.prayerSchedule.value.entries.first().formattedTime
        compose.onNodeWithText(makkahFajr).assertExists()

        compose.onNodeWithTag("prayer_city_button").performClick()
        compose.onNodeWithText("الرياض").performClick()
        compose.awaitUntil { vm.prayerSchedule.value.city.id == "riyadh" }
        val riyadhFajr = vm.prayerSchedule.value.entries.first().formattedTime
        assertNotEquals(makkahFajr, riyadhFajr)
        compose.waitForIdle()
        compose.onNodeWithText(riyadhFajr).assertExists()
        compose.onNodeWithText(makkahFajr).assertDoesNotExist()
    }
}
