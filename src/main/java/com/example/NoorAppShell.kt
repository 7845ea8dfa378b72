/*
 * Hosts the app's top-level navigation state, reacts to route and notification changes, and draws
 * the launch screen inside the canvas. A nav controller supplies the current route, which falls
 * back to the portal route. View-model flows are collected as lifecycle-aware Compose state. Three
 * launched effects react to that state: one logs telemetry, one shows the developer dua after a
 * 10-second wait on the portal, and one turns a notification target into navigation plus
 * view-model calls. The splash flag is shared: the launch screen's onReady callback sets it, the
 * notification handler forces it, and the dua timer reads it.
 */
package com.example

import android.app.Activity
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.navigation.NavGraph.Companion.findStartDestination
import androidx.navigation.compose.currentBackStackEntryAsState
import androidx.navigation.compose.rememberNavController
import com.example.analytics.NoorTelemetry
import com.example.domain.model.DhikrCategory
import com.example.ui.components.DeveloperDuaPreferences
import com.example.ui.components.LivingRealmCanvas
import com.example.ui.components.LuminousRealmDestination
import com.example.ui.icons.NoorIcons
import com.example.ui.screens.LuminousLaunchScreen
import com.example.ui.viewmodel.NoorViewModel
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.first

/**
 * Route keys are compared as exact strings against both destination routes and notification
 * targets, so a target must match one of these values character for character.
 */
private const val ROUTE_PORTAL = "portal"
private const val ROUTE_QURAN = "quran"
private const val ROUTE_PRAYER = "prayer"
private const val ROUTE_DHIKR = "dhikr"
private const val ROUTE_KNOWLEDGE = "knowledge"
private const val ROUTE_JOURNAL = "journal"
private const val ROUTE_SETTINGS = "settings"
private const val ROUTE_ADHKAR = "adhkar"
/**
 * These adhkar keys appear only as notification targets; each one is turned into navigation to
 * ROUTE_ADHKAR with a preset category.
 */
private const val ROUTE_ADHKAR_MORNING = "adhkar_morning"
private const val ROUTE_ADHKAR_EVENING = "adhkar_evening"
private const val ROUTE_ADHKAR_PRAYER = "adhkar_prayer"
private const val ROUTE_ADHKAR_SLEEP = "adhkar_sleep"
private const val ROUTE_ADHKAR_DUA = "adhkar_dua"
private const val ROUTE_FLOATING_ATHKAR = "floating_athkar"
/**
 * These Quran keys are also notification-only; each one leads to ROUTE_QURAN, either with the
 * reader opened or with a preset list filter.
 */
private const val ROUTE_QURAN_RESUME = "quran_resume"
private const val ROUTE_QURAN_JUZ = "quran_juz"
private const val ROUTE_QURAN_FAVORITES = "quran_favorites"
private const val ROUTE_QURAN_RECITATIONS = "quran_recitations"
/** The app's notification centre: a notification-only key that opens the reminders sheet. */
private const val ROUTE_NOTIFICATION_CENTER = "notification_center"

/**
 * pendingNotificationTarget holds a route key or null. onConsumeNotificationTarget is called once
 * for each non-null target after it has been handled, even when the key matches no route.
 */
@Composable
internal fun NoorAppShell(
    viewModel: NoorViewModel,
    pendingNotificationTarget: String?,
    onConsumeNotificationTarget: () -> Unit
) {
    val navController = rememberNavController()
    val currentEntry by navController.currentBackStackEntryAsState()
    // Before the graph has an entry, the back-stack entry is null, so startup counts as the portal
    // route and the route-keyed effects run with that value.
    val currentRoute = currentEntry?.destination?.route ?: ROUTE_PORTAL
    // These flags are saveable, so they survive configuration changes. splashCompleted stays false
    // until the launch screen reports ready or a notification target arrives.
    var splashCompleted by rememberSaveable { mutableStateOf(false) }
    var showTouchUnlockOverlay by rememberSaveable { mutableStateOf(false) }
    val showRemindersState = rememberSaveable { mutableStateOf(false) }
    val showDeveloperDuaState = rememberSaveable { mutableStateOf(false) }
    var showDeveloperDua by showDeveloperDuaState
    var completedInitialRequests by rememberSaveable { mutableIntStateOf(0) }
    var appUpdateChecks by rememberSaveable { mutableIntStateOf(0) }
    val adhkarInitialCategoryState = rememberSaveable { mutableStateOf(DhikrCategory.MORNING) }
    var adhkarInitialCategory by adhkarInitialCategoryState
    // Null means no preset filter. The notification handler stores the keys "by_juz", "favorites"
    // or "recitations" here just before it navigates to the Quran route.
    val quranInitialFilterKeyState = rememberSaveable { mutableStateOf<String?>(null) }
    var quranInitialFilterKey by quranInitialFilterKeyState
    // Built once per composition lifetime. Its routes decide which notification targets count as
    // realm routes in the handler below.
    val destinations = remember {
        listOf(
            LuminousRealmDestination(ROUTE_PORTAL, "البوابة", NoorIcons.portalMihrab),
            LuminousRealmDestination(ROUTE_QURAN, "المصحف", NoorIcons.mushafOpen),
            LuminousRealmDestination(ROUTE_PRAYER, "المواقيت", NoorIcons.qiblaCompass),
            LuminousRealmDestination(ROUTE_DHIKR, "الذكر", NoorIcons.tasbihRosary),
            LuminousRealmDestination(ROUTE_KNOWLEDGE, "المعرفة", NoorIcons.knowledgeLantern),
            LuminousRealmDestination(ROUTE_JOURNAL, "الأثر", NoorIcons.journalQuill)
        )
    }
    // collectAsStateWithLifecycle collects only while the lifecycle is at least STARTED.
    // preferences supplies the telemetry flag and the last-read surah and ayah used by the resume
    // target.
    val preferences by viewModel.preferences.collectAsStateWithLifecycle()
    val reminderSettings by viewModel.reminderSettings.collectAsStateWithLifecycle()
    val overlaySettings by viewModel.overlaySettings.collectAsStateWithLifecycle()
    val appUpdateState by viewModel.appUpdateState.collectAsStateWithLifecycle()
    val prayerSchedule by viewModel.prayerSchedule.collectAsStateWithLifecycle()
    val recitationState by viewModel.recitationState.collectAsStateWithLifecycle()
    val quranAudioDownloadState by viewModel.quranAudioDownloadState.collectAsStateWithLifecycle()
    val ambientSoundState by viewModel.ambientSoundState.collectAsStateWithLifecycle()
    val compassAzimuth by viewModel.compassAzimuth.collectAsStateWithLifecycle()
    val locationFeedback by viewModel.locationFeedback.collectAsStateWithLifecycle()
    val selectedSurahId by viewModel.selectedSurahId.collectAsStateWithLifecycle()
    val quranSurahs by viewModel.quranSurahs.collectAsStateWithLifecycle()
    val quranLoading by viewModel.isQuranLoading.collectAsStateWithLifecycle()
    val quranLoadError by viewModel.quranLoadError.collectAsStateWithLifecycle()
    val tafsirLoading by viewModel.isTafsirLoading.collectAsStateWithLifecycle()
    val tafsirLoadError by viewModel.tafsirLoadError.collectAsStateWithLifecycle()
    val requestedAyahScroll by viewModel.requestedAyahScroll.collectAsStateWithLifecycle()
    val quranSearchQuery by viewModel.quranSearchQuery.collectAsStateWithLifecycle()
    val knowledgeCategory by viewModel.knowledgeCategory.collectAsStateWithLifecycle()
    val knowledgeSearchQuery by viewModel.knowledgeSearchQuery.collectAsStateWithLifecycle()
    val showOnlyBookmarkedKnowledge by viewModel.showOnlyBookmarkedKnowledge.collectAsStateWithLifecycle()
    val bookmarkedKnowledgeIds by viewModel.bookmarkedKnowledgeIds.collectAsStateWithLifecycle()
    val completedWirdIds by viewModel.completedWirdIds.collectAsStateWithLifecycle()
    val activeWirdDaysCount by viewModel.activeWirdDaysCount.collectAsStateWithLifecycle()
    val journalEntries by viewModel.journalEntries.collectAsStateWithLifecycle()
    val context = LocalContext.current
    val activity = context as? Activity

    // Runs once on first composition with the portal route, then again on every route change, so
    // each screen visit is logged.
    LaunchedEffect(currentRoute) {
        NoorTelemetry.logFeatureOpened(currentRoute)
    }

    // Applies the initial flag on first composition, then reruns only when the preference flips.
    LaunchedEffect(preferences.telemetryEnabled) {
        NoorTelemetry.setCollectionEnabled(preferences.telemetryEnabled)
    }

    // Keyed on both values, so a change to either one cancels the running coroutine, including its
    // 10-second delay. For example, leaving the portal after 4 seconds aborts the pending dua and
    // this branch hides it.
    LaunchedEffect(splashCompleted, currentRoute) {
        if (!splashCompleted || currentRoute != ROUTE_PORTAL) {
            showDeveloperDua = false
            return@LaunchedEffect
        }

        // Checked before waiting so no timer starts when the dua is not due. The same check runs
        // again after the delay because the stored state may change during the wait.
        if (!DeveloperDuaPreferences.shouldAutoShowToday(context)) return@LaunchedEffect

        // الانتظار 10 ثوانٍ ثم التحقق مجددًا قبل إظهار دعاء المطوّر.
        delay(10_000)

        if (splashCompleted && currentRoute == ROUTE_PORTAL && DeveloperDuaPreferences.shouldAutoShowToday(context)) {
            showDeveloperDua = true
            // Marked right after showing, so later runs of this effect see that today's showing
            // has been recorded.
            DeveloperDuaPreferences.markShownToday(context)
        }
    }

    // تنفيذ المسار القادم من الإشعار، ثم إعلام المستدعي باستهلاكه.
    LaunchedEffect(pendingNotificationTarget) {
        // A null target means nothing is pending; the effect returns without calling the consume
        // callback.
        val target = pendingNotificationTarget ?: return@LaunchedEffect
        // A target passes if it is one of the six realm routes or is listed as a special key. For
        // example, "prayer" is a realm route and goes to the else branch, while an unknown key
        // skips navigation but is still consumed.
        val isRealmRoute = destinations.any { it.route == target }
        val isSpecialRoute = target in listOf(ROUTE_SETTINGS, ROUTE_FLOATING_ATHKAR, ROUTE_QURAN_RESUME,
            ROUTE_QURAN_JUZ, ROUTE_QURAN_FAVORITES, ROUTE_QURAN_RECITATIONS,
            ROUTE_ADHKAR, ROUTE_ADHKAR_MORNING, ROUTE_ADHKAR_EVENING, ROUTE_ADHKAR_PRAYER, ROUTE_ADHKAR_SLEEP, ROUTE_ADHKAR_DUA,
            ROUTE_NOTIFICATION_CENTER)
        if (isRealmRoute || isSpecialRoute) {
            // Forces the splash flag so the rest of the shell treats launch as finished when the
            // app opens from a notification.
            splashCompleted = true
            when (target) {
                ROUTE_QURAN_RESUME -> {
                    // Reopens the reader at the stored last-read surah and ayah before navigating;
                    // on a cold start the collected preferences may still be the defaults.
                    val stored = viewModel.prefsManager.preferencesFlow.first()
                    viewModel.openSurah(stored.lastReadSurahId, stored.lastReadAyahNumber)
                    navigateToRoute(navController, ROUTE_QURAN)
                }
                ROUTE_QURAN_JUZ -> {
                    // Closes any open surah so the Quran screen shows its list with the preset
                    // filter instead of the reader.
                    viewModel.closeSurahReader()
                    quranInitialFilterKey = "by_juz"
                    navigateToRoute(navController, ROUTE_QURAN)
                }
                ROUTE_QURAN_FAVORITES -> {
                    viewModel.closeSurahReader()
                    quranInitialFilterKey = "favorites"
                    navigateToRoute(navController, ROUTE_QURAN)
                }
                ROUTE_QURAN_RECITATIONS -> {
                    viewModel.closeSurahReader()
                    quranInitialFilterKey = "recitations"
                    navigateToRoute(navController, ROUTE_QURAN)
                }
                // The category is set before navigating so the adhkar screen finds it when
                // composed. popUpTo the start destination with saveState trims the back stack and
                // keeps the popped state, and launchSingleTop avoids stacking a second adhkar
                // entry.
                ROUTE_ADHKAR_MORNING -> {
                    adhkarInitialCategory = DhikrCategory.MORNING
                    navController.navigate(ROUTE_ADHKAR) {
                        popUpTo(navController.graph.findStartDestination().id) {
                            saveState = true
                        }
                        launchSingleTop = true
                    }
                }
                ROUTE_ADHKAR_EVENING -> {
                    adhkarInitialCategory = DhikrCategory.EVENING
                    navController.navigate(ROUTE_ADHKAR) {
                        popUpTo(navController.graph.findStartDestination().id) {
                            saveState = true
                        }
                        launchSingleTop = true
                    }
                }
                ROUTE_ADHKAR_PRAYER -> {
                    adhkarInitialCategory = DhikrCategory.PRAYER
                    navController.navigate(ROUTE_ADHKAR) {
                        popUpTo(navController.graph.findStartDestination().id) {
                            saveState = true
                        }
                        launchSingleTop = true
                    }
                }
                ROUTE_ADHKAR_SLEEP -> {
                    adhkarInitialCategory = DhikrCategory.SLEEP
                    navController.navigate(ROUTE_ADHKAR) {
                        popUpTo(navController.graph.findStartDestination().id) {
                            saveState = true
                        }
                        launchSingleTop = true
                    }
                }
                ROUTE_ADHKAR_DUA -> {
                    adhkarInitialCategory = DhikrCategory.DUA
                    navController.navigate(ROUTE_ADHKAR) {
                        popUpTo(navController.graph.findStartDestination().id) {
                            saveState = true
                        }
                        launchSingleTop = true
                    }
                }
                ROUTE_NOTIFICATION_CENTER -> showRemindersState.value = true
                else -> navigateToRoute(navController, target)
            }
        }
        // If the caller then clears the target to null, the effect restarts and exits at the null
        // check without navigating again.
        onConsumeNotificationTarget()
    }

    // The launch screen receives the saved request count, and its onReady sets splashCompleted,
    // which starts the dua timer when the route is the portal.
    // The navigation host, each destination's tab holder, the dock and the overlays; the launch
    // screen covers them until it reports ready.
    val isOrbVisible = remember { mutableStateOf(true) }
    val prayerTab = rememberSaveable { mutableIntStateOf(0) }
    val dhikrTab = rememberSaveable { mutableIntStateOf(0) }
    val knowledgeTab = rememberSaveable { mutableIntStateOf(0) }
    val journalTab = rememberSaveable { mutableIntStateOf(0) }
    LivingRealmCanvas(modifier = Modifier.fillMaxSize()) {
        noorAppShellContent(
            navController, isOrbVisible, viewModel, showRemindersState, prayerTab, dhikrTab, knowledgeTab, journalTab,
            adhkarInitialCategoryState, quranInitialFilterKeyState, currentRoute, destinations, showDeveloperDuaState, context
        )
        if (!splashCompleted) {
                            LuminousLaunchScreen(
                                completedRequests = completedInitialRequests,
                                onReady = { splashCompleted = true }
                            )
        }
    }
}
