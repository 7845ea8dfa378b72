package com.example.ui.screens

import android.app.Application
import androidx.compose.ui.test.assert
import androidx.compose.ui.test.hasTestTag
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.datastore.preferences.core.edit
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.example.data.local.noorDataStore
import com.example.navigateToRoute
import com.example.ui.viewmodel.NoorViewModel
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config

// A tall screen, so the adhkar card's counting ring is on screen.
@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "w411dp-h1600dp")
class DhikrSphereScreenTest {
    @get:Rule
    val compose = createEmptyComposeRule()
    private val app = ApplicationProvider.getApplicationContext<Application>()

    @Test
    fun tappingTheSphereRaisesTheCount() {
        runBlocking { app.noorDataStore.edit { it.clear() } }
        val vm = NoorViewModel(app)
        compose.showShell(vm, SanctuaryIntentRoute.DHIKR)
        val sphereShows = { n: Int -> hasTestTag("dhikr_sphere_button") and hasText(n.toString()) }
        compose.waitUntil(10_000) { compose.onAllNodes(sphereShows(0)).fetchSemanticsNodes().isNotEmpty() }
        compose.onNodeWithTag("dhikr_sphere_button").performClick()
        compose.waitUntil(10_000) { compose.onAllNodes(sphereShows(1)).fetchSemanticsNodes().isNotEmpty() }
        assertEquals(1, vm.preferences.value.dhikrCurrentCount)
    }

    /** The adhkar route's deck: each tap counts the card's dhikr down; a finished one moves on. */
    @Test
    fun adhkarCardCountsItsRepetitionsAndMovesOnWhenDone() {
        val nav = compose.showShell(NoorViewModel(app))
        compose.runOnIdle { navigateToRoute(nav, "adhkar") }
        compose.onNodeWithText("أُنجز 0 من 3 أذكار").assertExists()
        // The first two morning adhkar are said once each.
        repeat(2) { compose.onNodeWithTag("adhkar_focus_tap_button").performClick() }
        compose.onNodeWithText("أُنجز 2 من 3 أذكار").assertExists()
        compose.onNodeWithText("من 100").assertExists()
        compose.onNodeWithTag("adhkar_focus_tap_button").performClick()
        compose.onNodeWithTag("adhkar_focus_tap_button").assert(hasText("99"))
    }
}
