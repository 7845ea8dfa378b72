/*
 * Opens the floating orb and picks prayer, then reopens it and picks quran. After each pick the
 * test waits for a node that only that route shows.
 */
package com.example

import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class NavigationTest {
    @Test
    fun orbDockMovesBetweenRoutes() {
        val activity = launchMain()
        clickTag(activity, "floating_portal_orb")
        clickTag(activity, "orb_dest_prayer")
        awaitTag(activity, "prayer_countdown_card")
        clickTag(activity, "floating_portal_orb")
        clickTag(activity, "orb_dest_quran")
        awaitTag(activity, "quran_surah_index")
    }
}
