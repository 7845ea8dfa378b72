/*
 * Drives the floating athkar overlay service through one session. It starts the service, waits for
 * its window in the shadow WindowManager, then taps nodes by test tag. It checks the tasbih
 * counter text and that closing removes the window. Because frameByFrame makes frames arrive only
 * as the clock advances, each tag lookup draws up to thirty frames before failing.
 */
package com.example.ui.components

import android.app.Application
import android.content.Context
import android.os.Looper
import android.os.SystemClock
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.example.domain.overlay.FloatingAthkarOverlayService
import com.example.start.frame
import com.example.start.frameByFrame
import com.example.start.semanticsNodes
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowSettings
import org.robolectric.shadows.ShadowWindowManagerImpl

/** The overlay as the service shows it in its window: the pill opens the card, whose bead counts and whose close hides it. */
@RunWith(AndroidJUnit4::class)
class AthkarOverlayRendererTest {
    @Test
    fun serviceOverlayOpensCountsTasbihAndCloses() {
        frameByFrame()
        val app = ApplicationProvider.getApplicationContext<Application>()
        ShadowSettings.setCanDrawOverlays(true)
        FloatingAthkarOverlayService.startOrTrigger(app, 1)
        // startOrTrigger only requests the service. Robolectric then builds it from that started
        // intent and runs onCreate and onStartCommand by hand.
        val service = Robolectric.buildService(FloatingAthkarOverlayService::class.java, shadowOf(app).nextStartedService)
            .create().startCommand(0, 1).get()
        val windows = Shadow.extract<ShadowWindowManagerImpl>(service.getSystemService(Context.WINDOW_SERVICE))
        // The service reads the overlay settings, then puts up its window.
        while (windows.views.isEmpty()) {
            // The loop is bounded by simulated uptime, which each turn advances by 100 ms, so it
            // cannot spin forever if no window appears.
            check(SystemClock.uptimeMillis() < 10_000) { "no overlay window" }
            Thread.sleep(100)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        }
        val overlay = windows.views.single()
        fun node(tag: String): SemanticsNode {
            repeat(30) {
                frame(overlay)
                // Returns from node as soon as a frame shows the tag; otherwise it draws another
                // frame.
                semanticsNodes(overlay).firstOrNull { it.config.getOrNull(SemanticsProperties.TestTag) == tag }?.let { return it }
            }
            throw AssertionError("$tag not shown")
        }

        // Calls the click handler through semantics rather than sending a touch. The collapsed
        // pill must open the expanded card before the bead exists.
        node("overlay_collapsed_content").config[SemanticsActions.OnClick].action!!()
        node("overlay_tasbih_increment").config[SemanticsActions.OnClick].action!!()
        // One tap from zero must show a count of 1.
        assertEquals("تسبيح 1", node("overlay_expanded_counter").config[SemanticsProperties.Text].joinToString())

        node("overlay_expanded_dismiss").config[SemanticsActions.OnClick].action!!()
        // Advances 300 ms so the dismiss completes before the window list is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300))
        assertTrue(windows.views.isEmpty())
    }
}
