package com.example

import androidx.compose.runtime.MutableIntState
import androidx.navigation.NavHostController
import com.example.ui.screens.SanctuaryIntentRoute

internal class HandlePortalIntentRef(
    private val navController: NavHostController,
    private val prayerInitialTab: MutableIntState,
    private val dhikrInitialTab: MutableIntState,
    private val knowledgeInitialTab: MutableIntState,
    private val journalInitialTab: MutableIntState
) : (SanctuaryIntentRoute) -> Unit {
    /**
     * Each route goes to handlePortalIntent along with the held controller and the prayer, dhikr,
     * knowledge and journal tab states, in that fixed order.
     */
    override fun invoke(route: SanctuaryIntentRoute) = handlePortalIntent(
        navController, prayerInitialTab, dhikrInitialTab, knowledgeInitialTab, journalInitialTab, route
    )
}
