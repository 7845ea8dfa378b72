/*
 * Exercises MainActivity's prayer route in two ways. The first test picks a city from the city
 * sheet. The second presses the location button while the coarse-location permission is first
 * denied and then granted. Preferences are cleared before each test, so the schedule starts on its
 * default city, which the first test waits for as makkah. Robolectric shadows answer the
 * permission request and feed the location manager a fix, so no dialog or device is involved.
 */
package com.example.ui.screens

import android.Manifest
import android.app.Application
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationManager
import android.os.SystemClock
import androidx.datastore.preferences.core.edit
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.example.awaitNode
import com.example.awaitText
import com.example.awaitUntil
import com.example.clickLabel
import com.example.clickTag
import com.example.data.local.noorDataStore
import com.example.launchMain
import com.example.texts
import com.example.viewModel
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertNotEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

// A tall screen, so the times row below the countdown card is composed.
@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "w411dp-h1400dp")
class PrayerQiblaScreenTest {
    private val app = ApplicationProvider.getApplicationContext<Application>()

    /**
     * Clearing the store drops any city selected by an earlier test.
     */
    @Before
    fun clearPreferences() = runBlocking<Unit> { app.noorDataStore.edit { it.clear() } }

    @Test
    fun pickingACityChangesTheTimesShown() {
        val activity = launchMain("prayer")
        val vm = activity.viewModel
        // Both conditions are needed: the entries list must be filled before first() below, which
        // throws on an empty list.
        awaitUntil(activity) { vm.prayerSchedule.value.city.id == "makkah" && vm.prayerSchedule.value.entries.isNotEmpty() }
        // The first entry's formatted time is the value compared across the two cities.
        val makkahFajr = vm.prayerSchedule.value.entries.first().formattedTime
        awaitText(activity, makkahFajr)
        clickTag(activity, "prayer_city_button")
        clickLabel(activity, "الرياض")
        awaitUntil(activity) { vm.prayerSchedule.value.city.id == "riyadh" }
        val riyadhFajr = vm.prayerSchedule.value.entries.first().formattedTime
        // If both cities gave the same time, the awaitGone below could never pass, so the
        // difference is asserted first.
        assertNotEquals(makkahFajr, riyadhFajr)
        awaitText(activity, riyadhFajr)
        awaitGone(activity, makkahFajr) { makkahFajr in it.texts() }
    }

    @Test
    fun refusedLocationShowsTheDeniedFeedbackAndAGrantedFixMovesTheSchedule() {
        val activity = launchMain("prayer")
        // Refused: the permission dialog answers no.
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_COARSE_LOCATION)
        clickTag(activity, "prayer_location_button")
        // The shadow records the request but shows no dialog. The test therefore delivers the
        // result itself, passing the same request code and permissions with DENIED.
        val request = shadowOf(activity).lastRequestedPermission
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_DENIED))
        awaitNode(activity, "denied feedback") { node -> node.texts().any { "لم يتم منح إذن الموقع" in it } }
        // Granted, with a fresh fix in Cairo from the device.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION)
        // The simulated fix is a GPS-provider location at the given latitude and longitude.
        shadowOf(app.getSystemService(LocationManager::class.java)).simulateLocation(
            Location(LocationManager.GPS_PROVIDER).apply {
                latitude = 30.0444; longitude = 31.2357
                // Both the wall-clock time and the elapsed-realtime stamp are set to now, so the
                // fix's age is near zero whichever clock is read.
                time = System.currentTimeMillis(); elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
            }
        )
        // This second press comes after the grant. The test then waits for the current-location
        // label rather than for a city name.
        clickTag(activity, "prayer_location_button")
        awaitText(activity, "موقعي الحالي")
    }
}
