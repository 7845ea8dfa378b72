package com.example.ui.screens

import android.app.Application
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.test.hasTestTag
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.performClick
import androidx.datastore.preferences.core.edit
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.example.data.local.noorDataStore
import com.example.ui.viewmodel.NoorViewModel
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric

@RunWith(AndroidJUnit4::class)
class DhikrSphereScreenTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    @Test
    fun tappingTheSphereRaisesTheCount() {
        val app = ApplicationProvider.getApplicationContext<Application>()
        runBlocking { app.noorDataStore.edit { it.clear() } }
        val vm = NoorViewModel(app)
        val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        activity.setContent {
            val prefs by vm.preferences.collectAsState()
            val ambient by vm.ambientSoundState.collectAsState()
            val overlay by vm.overlaySettings.collectAsState()
            DhikrSphereScreen(
                prefs.selectedDhikrId, prefs.dhikrCurrentCount, prefs.dhikrTargetCount, prefs.dhikrLifetimeCount,
                0, ambient, vm::toggleAmbientMute, vm::cycleAmbientSoundscape, {}, {},
                vm::incrementDhikr, vm::resetDhikrCount, vm::selectDhikrPreset, vm::setDhikrTarget,
                overlay, vm::selectOverlayStyle, vm::setOverlayOpacity, vm::setOverlayFontSize,
                vm::setOverlayDuration, vm::setOverlayRepeatInterval, vm::setOverlayHaptic,
                vm::launchLiveOverlayTest, vm::stopLiveOverlay, 0, prefs.smartHapticsEnabled
            )
        }
        val sphereShows = { n: Int -> hasTestTag("dhikr_sphere_button") and hasText(n.toString()) }
        compose.waitUntil(10_000) { compose.onAllNodes(sphereShows(0)).fetchSemanticsNodes().isNotEmpty() }
        compose.onNodeWithTag("dhikr_sphere_button").performClick()
        compose.waitUntil(10_000) { compose.onAllNodes(sphereShows(1)).fetchSemanticsNodes().isNotEmpty() }
        assertEquals(1, vm.preferences.value.dhikrCurrentCount)
    }
}
