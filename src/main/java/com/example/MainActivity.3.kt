/*
 * Builds the app's main screen: a navigation host with nine routes, plus three overlays stacked
 * above whichever route is showing. The caller owns every state holder passed in, so the shell and
 * its destinations read and write the same values. Screen flags such as showReminders,
 * showDuaDialog and isOrbVisible, the four tab indexes and the Quran bookmarks are mutable, and a
 * destination that changes one also changes what the overlays here react to. The current route
 * string gates the overlays: the dua card shows only on the portal, and the orb dock is hidden on
 * settings.
 */
package com.example

import android.content.Context
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.scaleIn
import androidx.compose.animation.scaleOut
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutVertically
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.navigation.NavHostController
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import com.example.domain.model.PrayerSchedule
import com.example.domain.model.ReminderSettingsState
import com.example.ui.components.DeveloperDuaFloatingCard
import com.example.ui.components.DeveloperDuaPreferences
import com.example.ui.components.FloatingLuminousOrbDock
import com.example.ui.components.RemindersBottomSheet
import com.example.ui.viewmodel.NoorViewModel

/**
 * Takes State holders rather than plain values, so each value is read only where a destination or
 * overlay reads .value; a change then recomposes only the readers. The route argument is the route
 * currently shown and is used only to decide which overlays appear.
 */
@Composable
private fun noorAppShellContent(
    controller: NavHostController,
    isOrbVisible: MutableState<Boolean>,
    appState: State<AppState>,
    model: NoorViewModel,
    darkMode: State<Boolean>,
    scheduleState: State<PrayerSchedule>,
    quranState: State<QuranResultState>,
    journalFilter: State<JournalFilter>,
    journalSort: State<JournalSortOption>,
    reminderSettingsState: State<ReminderSettingsState>,
    settingsState: State<SettingsScreenState>,
    showReminders: MutableState<Boolean>,
    prayerTab: MutableIntState,
    dhikrTab: MutableIntState,
    knowledgeTab: MutableIntState,
    journalTab: MutableIntState,
    dhikrState: State<DhikrUiState>,
    knowledgeState: State<KnowledgeUiState>,
    journalState: State<JournalUiState>,
    athkarState: State<AthkarUiState>,
    athkarCount: State<Int>,
    fontSize: State<Float>,
    textSize: State<Float>,
    soundState: State<AppSoundSettings>,
    notificationState: State<AppNotificationSettings>,
    quranBookmarks: MutableState<List<QuranBookmarkDto>>,
    prayerLocation: State<SelectedLocation>,
    prayerTimes: State<AppSchedule>,
    floatingAthkarState: State<FloatingAthkar>,
    adhkarMode: MutableState<AdhkarDisplayMode>,
    knowledgeTopic: State<KnowledgeTopic?>,
    knowledgeItems: State<List<KnowledgeItem>>,
    knowledgeFilter: State<KnowledgeFilter>,
    knowledgeSort: State<KnowledgeSortMode>,
    journalEntries: State<List<JournalEntry>>,
    route: String,
    orbItems: List<FloatingOrbItem>,
    showDuaDialog: MutableState<Boolean>,
    context: Context
) {
    // Box draws its children in declaration order, each above the last: the navigation host at the
    // bottom, then the dua card, the orb dock, and the reminders sheet on top.
    Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.TopStart) {
        // The incoming screen fades in over 320 ms while growing from 96% to full size. The
        // outgoing one fades over a shorter 220 ms while growing to 102%, so it is gone before the
        // new screen settles.
        NavHost(
            navController = controller,
            startDestination = "portal",
            enterTransition = {
                fadeIn(animationSpec = tween(320)) +
                    scaleIn(animationSpec = tween(320), initialScale = 0.96f)
            },
            exitTransition = {
                fadeOut(animationSpec = tween(220)) +
                    scaleOut(animationSpec = tween(220), targetScale = 1.02f)
            }
        ) {
            // The start destination, and the only one given all four tab holders together with the
            // journal filter and sort, the Quran state and the controller.
            composable("portal") {
                portalScreen(
                    model = model,
                    isOrbVisible = isOrbVisible,
                    showReminders = showReminders,
                    controller = controller,
                    prayerTab = prayerTab,
                    dhikrTab = dhikrTab,
                    knowledgeTab = knowledgeTab,
                    journalTab = journalTab,
                    appState = appState,
                    darkMode = darkMode,
                    scheduleState = scheduleState,
                    quranState = quranState,
                    journalFilter = journalFilter,
                    journalSort = journalSort,
                    reminderSettingsState = reminderSettingsState,
                    settingsState = settingsState
                )
            }
            // Settings gets showReminders so it can open the reminders sheet drawn below. The orb
            // dock is not shown on this route.
            composable("settings") {
                settingsScreen(
                    model = model,
                    controller = controller,
                    showReminders = showReminders,
                    appState = appState,
                    settingsState = settingsState,
                    darkMode = darkMode,
                    reminderSettingsState = reminderSettingsState
                )
            }
            // The Quran route gets no controller. quranBookmarks is passed as MutableState, so the
            // list this screen writes is the caller's own.
            composable("quran") {
                quranScreen(
                    model = model,
                    quranBookmarks = quranBookmarks,
                    dhikrState = dhikrState,
                    quranState = quranState,
                    knowledgeState = knowledgeState,
                    journalState = journalState,
                    athkarState = athkarState,
                    athkarCount = athkarCount,
                    fontSize = fontSize,
                    textSize = textSize,
                    appState = appState,
                    soundState = soundState,
                    notificationState = notificationState,
                    darkMode = darkMode
                )
            }
            // prayerTab is the same holder the portal receives, so a tab chosen in either place is
            // what this screen reads.
            composable("prayer") {
                prayerScreen(
                    model = model,
                    showReminders = showReminders,
                    scheduleState = scheduleState,
                    appState = appState,
                    prayerLocation = prayerLocation,
                    prayerTimes = prayerTimes,
                    reminderSettingsState = reminderSettingsState,
                    darkMode = darkMode,
                    prayerTab = prayerTab
                )
            }
            // floatingAthkarState is shared with the floating_athkar route, so both read the same
            // value.
            composable("dhikr") {
                dhikrScreen(
                    model = model,
                    darkMode = darkMode,
                    showReminders = showReminders,
                    appState = appState,
                    reminderSettingsState = reminderSettingsState,
                    floatingAthkarState = floatingAthkarState,
                    dhikrTab = dhikrTab
                )
            }
            // Gets only the controller and the mutable display mode, so the chosen mode is kept by
            // the caller rather than by this destination.
            composable("adhkar") {
                adhkarScreen(
                    controller = controller,
                    adhkarMode = adhkarMode
                )
            }
            composable("floating_athkar") {
                floatingAthkarScreen(
                    model = model,
                    controller = controller,
                    floatingAthkarState = floatingAthkarState
                )
            }
            // knowledgeTab is shared with the portal, as prayerTab is for the prayer route.
            composable("knowledge") {
                knowledgeScreen(
                    model = model,
                    knowledgeTopic = knowledgeTopic,
                    knowledgeItems = knowledgeItems,
                    knowledgeFilter = knowledgeFilter,
                    knowledgeSort = knowledgeSort,
                    appState = appState,
                    darkMode = darkMode,
                    knowledgeTab = knowledgeTab
                )
            }
            // journalFilter and journalSort are the same holders the portal receives, so both
            // screens show the same filter and sort.
            composable("journal") {
                journalScreen(
                    model = model,
                    controller = controller,
                    journalFilter = journalFilter,
                    journalSort = journalSort,
                    journalEntries = journalEntries,
                    appState = appState,
                    darkMode = darkMode,
                    journalTab = journalTab
                )
            }
        }

        // Leaving the portal hides the card but leaves showDuaDialog unchanged, so the card comes
        // back on return until Ameen or dismiss clears the flag.
        val dismissLauncher = route == "portal"
        // The card slides by half its own height; for example, a 200 px card starts 100 px below
        // its resting place. The bottom padding lifts it 98 dp above the bottom edge, where the
        // orb dock is also aligned.
        AnimatedVisibility(
            visible = showDuaDialog.value && dismissLauncher,
            enter = fadeIn(animationSpec = tween(360)) + slideInVertically(animationSpec = tween(360)) { height -> height / 2 },
            exit = fadeOut(animationSpec = tween(260)) + slideOutVertically(animationSpec = tween(260)) { height -> height / 2 },
            modifier = Modifier
                .align(Alignment.BottomCenter)
                .padding(start = 16.dp, end = 16.dp, bottom = 98.dp)
        ) {
            // Each button first stores its choice with DeveloperDuaPreferences using the context,
            // then clears the flag. Clearing the flag starts the exit animation.
            DeveloperDuaFloatingCard(
                message = DeveloperDuaPreferences.messageForToday(),
                onAmeen = {
                    DeveloperDuaPreferences.recordAmeen(context)
                    showDuaDialog.value = false
                },
                onDismiss = {
                    DeveloperDuaPreferences.dismissForToday(context)
                    showDuaDialog.value = false
                }
            )
        }

        // Both athkar routes map to "dhikr" so that orb stays highlighted. Any other route,
        // "portal" included, is passed through as it is.
        if (isOrbVisible.value && route != "settings") {
            // The athkar screens are reached from the dhikr orb, so that orb stays highlighted.
            val selectedOrbRoute = when (route) {
                "floating_athkar" -> "dhikr"
                "adhkar" -> "dhikr"
                else -> route
            }
            // A tapped item goes to navigateToRoute with the same controller the navigation host
            // uses, so the host's transitions also apply to navigation from the dock.
            FloatingLuminousOrbDock(
                orbItems = orbItems,
                selectedRoute = selectedOrbRoute,
                onItemSelected = { item ->
                    navigateToRoute(controller, item)
                },
                modifier = Modifier.align(Alignment.BottomCenter)
            )
        }

        // Because it is drawn last, the sheet covers the dock and the card. Closing it only clears
        // showReminders. The city name and the schedule both come from scheduleState, and every
        // other callback goes straight to the view model.
        if (showReminders.value) {
            RemindersBottomSheet(
                settings = reminderSettingsState.value,
                cityName = scheduleState.value.city.nameArabic,
                schedule = scheduleState.value,
                onDismiss = { showReminders.value = false },
                onMasterToggle = model::updateReminderMasterEnabled,
                onSettingsChange = model::updateReminderSettings,
                onRequestPermissions = model::requestReminderPermissions,
                onSend = { model.sendTestReminderNotification() },
                onScheduleFor1Min = model::scheduleReminderForDemo,
                onScheduleFor30Sec = model::scheduleReminderForDemo30Seconds,
                onScheduleFor60Sec = model::scheduleReminderForDemo60Seconds,
                onSave = model::saveReminderSettings
            )
        }
    }
}
