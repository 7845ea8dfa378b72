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
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.navigation.NavHostController
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.example.domain.model.DhikrCategory
import com.example.domain.notifications.ReminderScheduler
import com.example.ui.components.DeveloperDuaFloatingCard
import com.example.ui.components.DeveloperDuaPreferences
import com.example.ui.components.FloatingLuminousOrbDock
import com.example.ui.components.LuminousRealmDestination
import com.example.ui.components.RemindersBottomSheet
import com.example.ui.viewmodel.NoorViewModel

/**
 * Takes State holders rather than plain values, so each value is read only where a destination or
 * overlay reads .value; a change then recomposes only the readers. The route argument is the route
 * currently shown and is used only to decide which overlays appear.
 */
@Composable
internal fun noorAppShellContent(
    controller: NavHostController,
    isOrbVisible: MutableState<Boolean>,
    model: NoorViewModel,
    showReminders: MutableState<Boolean>,
    prayerTab: MutableIntState,
    dhikrTab: MutableIntState,
    knowledgeTab: MutableIntState,
    journalTab: MutableIntState,
    adhkarMode: MutableState<DhikrCategory>,
    quranFilterKey: MutableState<String?>,
    route: String,
    orbItems: List<LuminousRealmDestination>,
    showDuaDialog: MutableState<Boolean>,
    context: Context
) {
    // The holders the destinations read; each is collected while the shell is at least STARTED.
    val preferencesState = model.preferences.collectAsStateWithLifecycle()
    val reminderSettingsState = model.reminderSettings.collectAsStateWithLifecycle()
    val overlaySettingsState = model.overlaySettings.collectAsStateWithLifecycle()
    val appUpdateState = model.appUpdateState.collectAsStateWithLifecycle()
    val scheduleState = model.prayerSchedule.collectAsStateWithLifecycle()
    val recitationState = model.recitationState.collectAsStateWithLifecycle()
    val downloadState = model.quranAudioDownloadState.collectAsStateWithLifecycle()
    val ambientState = model.ambientSoundState.collectAsStateWithLifecycle()
    val compassState = model.compassAzimuth.collectAsStateWithLifecycle()
    val locationFeedbackState = model.locationFeedback.collectAsStateWithLifecycle()
    val surahIdState = model.selectedSurahId.collectAsStateWithLifecycle()
    val surahsState = model.quranSurahs.collectAsStateWithLifecycle()
    val quranLoadingState = model.isQuranLoading.collectAsStateWithLifecycle()
    val quranLoadErrorState = model.quranLoadError.collectAsStateWithLifecycle()
    val tafsirLoadingState = model.isTafsirLoading.collectAsStateWithLifecycle()
    val tafsirLoadErrorState = model.tafsirLoadError.collectAsStateWithLifecycle()
    val requestedAyahState = model.requestedAyahScroll.collectAsStateWithLifecycle()
    val quranSearchState = model.quranSearchQuery.collectAsStateWithLifecycle()
    val knowledgeCategoryState = model.knowledgeCategory.collectAsStateWithLifecycle()
    val knowledgeSearchState = model.knowledgeSearchQuery.collectAsStateWithLifecycle()
    val bookmarkedOnlyState = model.showOnlyBookmarkedKnowledge.collectAsStateWithLifecycle()
    val bookmarkedKnowledgeState = model.bookmarkedKnowledgeIds.collectAsStateWithLifecycle()
    val completedWirdState = model.completedWirdIds.collectAsStateWithLifecycle()
    val activeWirdDaysState = model.activeWirdDaysCount.collectAsStateWithLifecycle()
    val journalEntriesState = model.journalEntries.collectAsStateWithLifecycle()
    val portalEntered = rememberSaveable { mutableStateOf(false) }
    val showOnboarding = rememberSaveable { mutableStateOf(false) }
    // "Show onboarding again" from settings: the portal shows its entry splash once more.
    LaunchedEffect(showOnboarding.value) {
        if (showOnboarding.value) {
            portalEntered.value = false
            showOnboarding.value = false
            navigateToRoute(controller, "portal")
        }
    }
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
                SplashPortalRoute(
                    model,
                    portalEntered,
                    showReminders,
                    controller,
                    dhikrTab,
                    knowledgeTab,
                    preferencesState.value.lightingMode,
                    ambientState.value,
                    scheduleState.value,
                    surahsState.value,
                    preferencesState.value.lastReadSurahId,
                    preferencesState.value.lastReadAyahNumber,
                    preferencesState.value.bookmarkedAyahKeys,
                    preferencesState.value.dhikrCurrentCount,
                    preferencesState.value.dhikrTargetCount,
                    preferencesState.value.dhikrLifetimeCount,
                    completedWirdState.value.size,
                    preferencesState.value.completedKhatmahJuz.size,
                    reminderSettingsState.value.activeCount,
                    appUpdateState.value.checkResult,
                    CycleLightingModeRef(model),
                    ToggleAmbientMuteRef(model),
                    CycleAmbientSoundscapeRef(model),
                    HandlePortalIntentRef(controller, prayerTab, dhikrTab, knowledgeTab, journalTab),
                    ::navigateToRoute
                )
            }
            // Settings gets showReminders so it can open the reminders sheet drawn below. The orb
            // dock is not shown on this route.
            composable("settings") {
                SettingsDestination(
                    model,
                    controller,
                    showOnboarding,
                    preferencesState,
                    appUpdateState,
                    ambientState,
                    reminderSettingsState,
                    it
                )
            }
            // The Quran route gets no controller. quranBookmarks is passed as MutableState, so the
            // list this screen writes is the caller's own.
            composable("quran") {
                QuranSanctuaryDestination(
                    model,
                    quranFilterKey,
                    surahIdState,
                    surahsState,
                    quranLoadingState,
                    quranLoadErrorState,
                    tafsirLoadingState,
                    tafsirLoadErrorState,
                    requestedAyahState,
                    quranSearchState,
                    preferencesState,
                    recitationState,
                    downloadState,
                    ambientState,
                    this,
                    it
                )
            }
            // prayerTab is the same holder the portal receives, so a tab chosen in either place is
            // what this screen reads.
            composable("prayer") {
                prayerQiblaDestination(
                    model,
                    showReminders,
                    scheduleState,
                    preferencesState,
                    compassState,
                    locationFeedbackState,
                    reminderSettingsState,
                    ambientState,
                    prayerTab
                )(this, it)
            }
            // floatingAthkarState is shared with the floating_athkar route, so both read the same
            // value.
            composable("dhikr") {
                dhikrSphereDestination(
                    model,
                    ambientState,
                    showReminders,
                    preferencesState,
                    reminderSettingsState,
                    overlaySettingsState,
                    dhikrTab
                )(this, it)
            }
            // Gets only the controller and the mutable display mode, so the chosen mode is kept by
            // the caller rather than by this destination.
            composable("adhkar") {
                AdhkarDestination(
                    controller,
                    adhkarMode,
                    this,
                    it
                )
            }
            composable("floating_athkar") {
                FloatingAthkarDestination(
                    model,
                    controller,
                    overlaySettingsState,
                    this,
                    it
                )
            }
            // knowledgeTab is shared with the portal, as prayerTab is for the prayer route.
            composable("knowledge") {
                KnowledgeDestination(
                    model,
                    knowledgeCategoryState,
                    knowledgeSearchState,
                    bookmarkedOnlyState,
                    bookmarkedKnowledgeState,
                    preferencesState,
                    ambientState,
                    knowledgeTab,
                    this,
                    it
                )
            }
            // journalFilter and journalSort are the same holders the portal receives, so both
            // screens show the same filter and sort.
            noorAppShellJournalWirdRoute(
                model,
                controller,
                completedWirdState,
                activeWirdDaysState,
                journalEntriesState,
                preferencesState,
                ambientState,
                journalTab
            )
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
                destinations = orbItems,
                currentRoute = selectedOrbRoute,
                onNavigateRoute = { item ->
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
                reminderSettings = reminderSettingsState.value,
                cityNameArabic = scheduleState.value.city.nameArabic,
                schedule = scheduleState.value,
                onDismiss = { showReminders.value = false },
                onSetCustomReminder = model::setCustomReminder,
                onToggleAutoPrayer = model::toggleAutoPrayerReminder,
                onSelectPrayerOffset = model::setPrayerReminderOffset,
                onSendTestNotification = { model.sendTestReminderNotification() },
                onSaveCustomReminder = model::upsertCustomPushReminder,
                onToggleCustomReminder = model::toggleCustomPushReminder,
                onDeleteCustomReminder = model::deleteCustomPushReminder,
                onFireCustomReminderNow = { ReminderScheduler.fireCustomPushReminderNow(context, reminderSettingsState.value, it) },
                onLocationSelected = model::selectCity,
                onAutoReset = RescheduleRemindersOnPermissionChangeRef(model)
            )
        }
    }
}
