package com.example.ui.screens

import android.app.Activity
import android.app.Application
import androidx.datastore.preferences.core.edit
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.example.awaitNode
import com.example.awaitText
import com.example.awaitUntil
import com.example.clickTag
import com.example.data.local.noorDataStore
import com.example.launchMain
import com.example.shownNodes
import com.example.tag
import com.example.viewModel
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config

// A tall screen, so the adhkar card's counting ring is on screen.
@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "w411dp-h1600dp")
class DhikrSphereScreenTest {
    private val app = ApplicationProvider.getApplicationContext<Application>()

    @Test
    fun tappingTheSphereRaisesTheCount() {
        runBlocking { app.noorDataStore.edit { it.clear() } }
        val activity = launchMain("dhikr")
        val sphereShows = { n: Int -> awaitNode(activity, "sphere showing $n") { it.tag() == "dhikr_sphere_button" && n.toString() in it.allTexts() } }
        sphereShows(0)
        clickTag(activity, "dhikr_sphere_button")
        sphereShows(1)
        assertEquals(1, activity.viewModel.preferences.value.dhikrCurrentCount)
    }

    /** Taps the deck's card once the one before has faded out (while they cross, both take taps). */
    private fun tapCard(activity: Activity) {
        awaitUntil(activity) { shownNodes().count { it.tag() == "adhkar_focus_tap_button" } == 1 }
        clickTag(activity, "adhkar_focus_tap_button")
    }

    /** The adhkar route's deck: each tap counts the card's dhikr down; a finished one moves on. */
    @Test
    fun adhkarCardCountsItsRepetitionsAndMovesOnWhenDone() {
        val activity = launchMain("adhkar")
        awaitText(activity, "أُنجز 0 من 3 أذكار")
        // The first two morning adhkar are said once each.
        repeat(2) { tapCard(activity) }
        awaitText(activity, "أُنجز 2 من 3 أذكار")
        awaitText(activity, "من 100")
        tapCard(activity)
        awaitNode(activity, "tap button showing 99") { it.tag() == "adhkar_focus_tap_button" && "99" in it.allTexts() }
    }
}
