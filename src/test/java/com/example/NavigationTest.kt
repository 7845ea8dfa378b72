package com.example

import android.app.Activity
import androidx.compose.ui.semantics.SemanticsActions
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class NavigationTest {
    private fun click(activity: Activity, tag: String) = awaitTag(activity, tag).config[SemanticsActions.OnClick].action?.invoke()

    @Test
    fun orbDockMovesBetweenRoutes() {
        val activity = launchMain()
        click(activity, "floating_portal_orb")
        click(activity, "orb_dest_prayer")
        awaitTag(activity, "prayer_countdown_card")
        click(activity, "floating_portal_orb")
        click(activity, "orb_dest_quran")
        awaitTag(activity, "quran_surah_index")
    }
}
