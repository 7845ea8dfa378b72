package com.example.ui.screens

import android.app.Activity
import android.os.Handler
import android.os.Looper
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.InternalComposeUiApi
import androidx.compose.ui.platform.WindowRecomposerFactory
import androidx.compose.ui.platform.WindowRecomposerPolicy
import androidx.compose.ui.platform.createLifecycleAwareWindowRecomposer
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.example.awaitNode
import com.example.awaitUntil
import com.example.click
import com.example.clickTag
import com.example.launchMain
import com.example.scrollTo
import com.example.shownNodes
import com.example.start.frame
import com.example.texts
import com.example.viewModel
import java.time.Duration
import kotlinx.coroutines.android.asCoroutineDispatcher
import org.junit.After
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

// A tall screen, so the dusk timer's options below the breathing card are composed.
@OptIn(InternalComposeUiApi::class, ExperimentalComposeUiApi::class)
@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "w411dp-h1600dp")
class MihrabKhushuScreenTest {
    // The timer waits with delay(), which on Compose's own dispatcher counts wall-clock time; on a
    // main-looper dispatcher it counts the looper's clock, which the test can move minutes at once.
    @Before
    fun effectsOnTheLooperClock() = WindowRecomposerPolicy.setFactory {
        it.createLifecycleAwareWindowRecomposer(Handler(Looper.getMainLooper()).asCoroutineDispatcher())
    }

    @After
    fun composeOwnRecomposer() = WindowRecomposerPolicy.setFactory(WindowRecomposerFactory.LifecycleAware)

    /** Moves the main looper's clock by [millis], then lays out a frame. */
    private fun idle(activity: Activity, millis: Long) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))
        frame(activity.window.decorView)
    }

    @Test
    fun sessionBreathesCountsDownAndMutesTheSoundWhenItsTimerEnds() {
        val activity = launchMain()
        // The portal's mihrab card opens the dhikr hub on its mihrab tab.
        clickTag(activity, "portal_enter")
        scrollTo(activity, "portal_list", "portal_intent_row")
        scrollTo(activity, "portal_intent_row", "intent_card_mihrab", horizontal = true).click()
        val vm = activity.viewModel
        vm.toggleAmbientMute()
        clickTag(activity, "mihrab_timer_5")
        clickTag(activity, "mihrab_toggle_session_button")
        idle(activity, 5_000)
        val phases = listOf("شهيق هادئ مع استحضار الطمأنينة...", "سكونٌ ووقارٌ في القلب...", "زفيرٌ يُذهب القلق والضيق...")
        assertTrue(shownNodes().any { node -> node.texts().any { it in phases } })
        awaitNode(activity, "04:5x") { node -> node.texts().any { it.startsWith("04:5") } }
        assertFalse(vm.ambientSoundState.value.isMuted)
        // The shell mutes the ambient sound when the five minutes run out.
        idle(activity, 300_000)
        awaitUntil(activity) { vm.ambientSoundState.value.isMuted }
    }
}
