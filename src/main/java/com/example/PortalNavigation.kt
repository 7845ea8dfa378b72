/*
 * Maps a sanctuary intent route to one of five destinations, writing the tab index it should open
 * on into shared Compose state before navigating. Several routes share one destination and differ
 * only by that index. Navigation uses the common tab pattern: pop to the start destination with
 * state saved, avoid duplicates, and restore state.
 */
package com.example

import androidx.compose.runtime.MutableIntState
import androidx.navigation.NavGraph.Companion.findStartDestination
import androidx.navigation.NavHostController
import com.example.ui.screens.SanctuaryIntentRoute

internal fun navigateToRoute(navController: NavHostController, route: String) {
    navController.navigate(route) {
        // Popping back to the start destination keeps the back stack short, and saveState keeps
        // the state of the screens it removes.
        popUpTo(navController.graph.findStartDestination().id) {
            saveState = true
        }
        // If the route is already on top, it is reused rather than stacked again.
        launchSingleTop = true
        // Brings back state saved earlier for this route.
        restoreState = true
    }
}

// Selects the initial tab of the target screen, then navigates to it.
internal fun handlePortalIntent(
    navController: NavHostController,
    prayerInitialTab: MutableIntState,
    dhikrInitialTab: MutableIntState,
    knowledgeInitialTab: MutableIntState,
    journalInitialTab: MutableIntState,
    route: SanctuaryIntentRoute,
) {
    when (route) {
        SanctuaryIntentRoute.PRAYER -> {
            prayerInitialTab.intValue = 0
            navigateToRoute(navController, "prayer")
        }
        SanctuaryIntentRoute.LUNAR -> {
            // LUNAR opens the same "prayer" route as PRAYER, but on tab 1 instead of 0.
            prayerInitialTab.intValue = 1
            navigateToRoute(navController, "prayer")
        }
        // No tab state is written here, so "quran" gets no initial tab from this function.
        SanctuaryIntentRoute.QURAN -> navigateToRoute(navController, "quran")
        SanctuaryIntentRoute.DHIKR -> {
            dhikrInitialTab.intValue = 0
            navigateToRoute(navController, "dhikr")
        }
        SanctuaryIntentRoute.ADHKAR -> {
            dhikrInitialTab.intValue = 1
            navigateToRoute(navController, "dhikr")
        }
        SanctuaryIntentRoute.FLOATING_ATHKAR -> {
            // The dhikr routes use indices 0 to 3 in order, so the dhikr screen's tabs must follow
            // that order.
            dhikrInitialTab.intValue = 2
            navigateToRoute(navController, "dhikr")
        }
        SanctuaryIntentRoute.MIHRAB -> {
            dhikrInitialTab.intValue = 3
            navigateToRoute(navController, "dhikr")
        }
        SanctuaryIntentRoute.KNOWLEDGE -> {
            knowledgeInitialTab.intValue = 0
            navigateToRoute(navController, "knowledge")
        }
        SanctuaryIntentRoute.ASMA -> {
            knowledgeInitialTab.intValue = 1
            navigateToRoute(navController, "knowledge")
        }
        SanctuaryIntentRoute.JOURNAL -> {
            journalInitialTab.intValue = 0
            navigateToRoute(navController, "journal")
        }
        SanctuaryIntentRoute.KHATMAH -> {
            journalInitialTab.intValue = 1
            navigateToRoute(navController, "journal")
        }
    }
}
