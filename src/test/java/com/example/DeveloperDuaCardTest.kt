/*
 * Opens the portal, waits for the developer dua card, taps its ameen control and reads the ameen
 * count that was stored.
 */
package com.example

import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.example.ui.components.DeveloperDuaPreferences
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class DeveloperDuaCardTest {
    @Test
    fun duaCardShowsOnThePortalAndCountsAmeen() {
        val activity = launchMain()
        awaitTag(activity, "developer_dua_card")
        clickTag(activity, "developer_dua_ameen")
        // A single tap must leave the count at exactly 1, so the count has to start at zero in
        // this test.
        assertEquals(1, DeveloperDuaPreferences.getAmeenCount(ApplicationProvider.getApplicationContext()))
    }
}
