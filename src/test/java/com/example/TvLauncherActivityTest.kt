/*
 * Checks that the TV launcher's resume card hands off to the main activity. Robolectric builds the
 * launcher under TV qualifiers, the test clicks the card by its tag, and the intent the shadow
 * recorded is read back for its target class and its route extra.
 */
package com.example

import androidx.test.ext.junit.runners.AndroidJUnit4
import com.example.start.frameByFrame
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(AndroidJUnit4::class)
class TvLauncherActivityTest {
    @Test
    fun resumeCardStartsMainActivityWithItsRoute() {
        frameByFrame()
        // The qualifiers are set before buildActivity, so the launcher is created in a 960 by 540
        // dp landscape television configuration.
        RuntimeEnvironment.setQualifiers("w960dp-h540dp-land-television")
        val tv = Robolectric.buildActivity(TvLauncherActivity::class.java).setup().get()
        clickTag(tv, "tv_resume_card")
        val started = shadowOf(tv).nextStartedActivity
        assertEquals(MainActivity::class.java.name, started.component?.className)
        assertEquals("quran_resume", started.getStringExtra("extra_target_route"))
    }
}
