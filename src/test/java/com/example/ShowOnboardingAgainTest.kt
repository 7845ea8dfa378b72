package com.example

import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class ShowOnboardingAgainTest {
    @Test
    fun settingsBringsBackThePortalEntry() {
        val activity = launchMain()
        clickTag(activity, "portal_enter")
        clickTag(activity, "portal_open_settings")
        // The shell goes back to the portal by itself, its entry shown again.
        scrollTo(activity, "settings_list", "settings_show_onboarding").click()
        awaitTag(activity, "portal_enter")
    }
}
