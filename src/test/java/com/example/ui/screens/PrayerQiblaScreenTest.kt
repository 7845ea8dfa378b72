package com.example.ui.screens

import android.Manifest
import android.app.Activity
import android.app.Application
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationManager
import android.os.SystemClock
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
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

// A tall screen, so the times row below the countdown card is composed.
@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "w411dp-h1400dp")
class PrayerQiblaScreenTest {
    @get:Rule
    val compose = createEmptyComposeRule()
    private val app = ApplicationProvider.getApplicationContext<Application>()

    @Before
    fun clearPreferences() = runBlocking<Unit> { app.noorDataStore.edit { it.clear() } }

    @Test
    fun pickingACityChangesTheTimesShown() {
        val vm = NoorViewModel(app)
        compose.showShell(vm, SanctuaryIntentRoute.PRAYER)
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

    @Test
    fun refusedLocationShowsTheDeniedFeedbackAndAGrantedFixMovesTheSchedule() {
        val activity = compose.showShell(NoorViewModel(app), SanctuaryIntentRoute.PRAYER).context as Activity
        // Refused: the permission dialog answers no.
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_COARSE_LOCATION)
        compose.onNodeWithTag("prayer_location_button").performClick()
        val request = shadowOf(activity).lastRequestedPermission
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_DENIED))
        compose.onNodeWithText("لم يتم منح إذن الموقع", substring = true).assertExists()
        // Granted, with a fresh fix in Cairo from the device.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION)
        shadowOf(app.getSystemService(LocationManager::class.java)).simulateLocation(
            Location(LocationManager.GPS_PROVIDER).apply {
                latitude = 30.0444; longitude = 31.2357
                time = System.currentTimeMillis(); elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
            }
        )
        compose.onNodeWithTag("prayer_location_button").performClick()
        compose.awaitText("موقعي الحالي")
    }
}
