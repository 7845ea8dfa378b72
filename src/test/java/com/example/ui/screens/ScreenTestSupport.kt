package com.example.ui.screens

import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.navigation.NavHostController
import androidx.navigation.compose.currentBackStackEntryAsState
import androidx.navigation.compose.rememberNavController
import com.example.HandlePortalIntentRef
import com.example.domain.model.DhikrCategory
import com.example.noorAppShellContent
import com.example.ui.theme.NoorAlAbadTheme
import com.example.ui.viewmodel.NoorViewModel
import org.robolectric.Robolectric

/** Lets the view model's Room and DataStore work land: sleeps, then idles the UI, until the condition holds. */
internal fun ComposeTestRule.awaitUntil(condition: () -> Boolean) {
    val deadline = System.currentTimeMillis() + 10_000
    while (!condition()) {
        check(System.currentTimeMillis() < deadline) { "condition not met in time" }
        Thread.sleep(50)
        waitForIdle()
    }
}

/** Waits as [awaitUntil] does until a node shows [text]. */
internal fun ComposeTestRule.awaitText(text: String) = awaitUntil { onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() }

/**
 * The shell's navigation host and destinations (noorAppShellContent) fed from [vm], with the
 * holders NoorAppShell gives it (the orb dock hidden); then, when [intent] is given, the portal's
 * intent handler opens it as the portal's card does, on the tab it names.
 */
internal fun ComposeTestRule.showShell(vm: NoorViewModel, intent: SanctuaryIntentRoute? = null): NavHostController {
    lateinit var nav: NavHostController
    val tabs = List(4) { mutableIntStateOf(0) }
    Robolectric.buildActivity(ComponentActivity::class.java).setup().get().setContent {
        nav = rememberNavController()
        val entry by nav.currentBackStackEntryAsState()
        NoorAlAbadTheme {
            noorAppShellContent(
                nav, remember { mutableStateOf(false) }, vm, remember { mutableStateOf(false) },
                tabs[0], tabs[1], tabs[2], tabs[3], remember { mutableStateOf(DhikrCategory.MORNING) },
                remember { mutableStateOf(null) }, entry?.destination?.route ?: "portal", emptyList(),
                remember { mutableStateOf(false) }, LocalContext.current
            )
        }
    }
    if (intent != null) runOnIdle { HandlePortalIntentRef(nav, tabs[0], tabs[1], tabs[2], tabs[3])(intent) }
    waitForIdle()
    return nav
}
