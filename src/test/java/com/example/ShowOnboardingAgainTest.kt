package com.example

import androidx.compose.ui.semantics.SemanticsActions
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
        // The reminders and onboarding section is the list's sixth item, back the first.
        fun scrollTo(index: Int) = awaitTag(activity, "settings_list").config[SemanticsActions.ScrollToIndex].action?.invoke(index)
        scrollTo(5)
        clickTag(activity, "settings_show_onboarding")
        scrollTo(0)
        clickTag(activity, "settings_back")
        awaitTag(activity, "portal_enter")
    }
}
