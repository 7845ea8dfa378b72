package com.example.ui.screens

import android.app.Application
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.example.ui.viewmodel.NoorViewModel
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config

// A tall screen, so the dusk timer's options below the breathing card are composed.
@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "w411dp-h1600dp")
class MihrabKhushuScreenTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    @Test
    fun sessionBreathesCountsDownAndMutesTheSoundWhenItsTimerEnds() {
        val vm = NoorViewModel(ApplicationProvider.getApplicationContext<Application>())
        compose.showShell(vm, SanctuaryIntentRoute.MIHRAB)
        vm.toggleAmbientMute()
        compose.onNodeWithTag("mihrab_timer_5").performClick()
        // The breathing never rests, so the test moves the clock itself.
        compose.mainClock.autoAdvance = false
        compose.onNodeWithTag("mihrab_toggle_session_button").performClick()
        compose.mainClock.advanceTimeBy(5_000)
        val phases = listOf("شهيق هادئ مع استحضار الطمأنينة...", "سكونٌ ووقارٌ في القلب...", "زفيرٌ يُذهب القلق والضيق...")
        assertTrue(phases.any { compose.onAllNodesWithText(it).fetchSemanticsNodes().isNotEmpty() })
        compose.onNodeWithText("04:5", substring = true).assertExists()
        assertFalse(vm.ambientSoundState.value.isMuted)
        // The shell mutes the ambient sound when the five minutes run out.
        compose.mainClock.advanceTimeBy(300_000)
        compose.awaitUntil { vm.ambientSoundState.value.isMuted }
    }
}
