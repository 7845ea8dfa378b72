/*
 * Launches the app with a route in extra_target_route and checks that the matching screen appears.
 * quran_resume should open the reader at the saved position, and adhkar_evening should open the
 * evening adhkar.
 */
package com.example

import androidx.compose.ui.semantics.SemanticsProperties
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.example.data.local.PreferencesManager
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class DeepLinkTest {
    @Test
    fun routeExtrasOpenTheirScreens() {
        // The values 2 and 255 are saved before launch, so the resumed reader passes only if it
        // shows the ayah line tagged 255.
        runBlocking { PreferencesManager(ApplicationProvider.getApplicationContext()).setLastRead(2, 255) }
        awaitTag(launchMain("quran_resume"), "quran_ayah_line_255")

        val title = awaitTag(launchMain("adhkar_evening"), "adhkar_section_title")
        assertEquals("أذكار المساء", title.config[SemanticsProperties.Text].first().text)
    }
}
