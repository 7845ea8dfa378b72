/*
 * Defines the app's navigation destinations as a sealed set of route strings, a bundle of
 * transition lambdas, and the splash/portal destination's content. The portal composable reads
 * hoisted state holders owned by the app shell and writes through them. It hands everything to
 * SplashAndPortalScreen positionally. Each callback it builds first updates the view model or
 * shared index and then navigates with the supplied navigateToRoute helper.
 */
package com.example

import android.net.Uri
import androidx.compose.animation.AnimatedContentTransitionScope
import androidx.compose.animation.ContentTransform
import androidx.compose.animation.EnterTransition
import androidx.compose.animation.ExitTransition
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue
import androidx.navigation.NavHostController
import com.example.data.local.CuratedIslamicRepository
import com.example.data.update.UpdateCheckResult
import com.example.domain.engine.AmbientSoundState
import com.example.domain.model.DhikrPreset
import com.example.domain.model.PrayerSchedule
import com.example.domain.model.Surah
import com.example.ui.screens.SanctuaryIntentRoute
import com.example.ui.screens.SplashAndPortalScreen
import com.example.ui.theme.NoorLightingMode
import com.example.ui.viewmodel.NoorViewModel

sealed class Screen(val route: String, val titleArg: String = "") {
    /**
     * Compares the raw route string, so routes with placeholders or query arguments, such as
     * MushafReader's pattern or NotificationSettings.ROUTE, never count as main bar routes.
     */
    val isMainBarRoute: Boolean get() = route in setOf("dashboard", "quran", "dhikr", "knowledge", "settings")

    data object Splash : Screen("splash")
    data object Portal : Screen("portal")
    data object Dashboard : Screen("dashboard")
    data object QuranBrowser : Screen("quran")
    data object QiblaCompass : Screen("qibla")
    data object IbadahCenter : Screen("ibadah")
    data object DhikrCounter : Screen("dhikr")
    data object DoaaDuaAdhkar : Screen("doaa")
    data object KnowledgeEncyclopedia : Screen("knowledge")
    data object KhatmahJuzTracker : Screen("khatmah")
    data object SettingsScreen : Screen("settings")
    data object NotificationSettings : Screen("notification_settings") {
        const val RETURN_TARGET_ARG = "return"
        // The registered pattern makes the return argument optional, so both the bare route and
        // the query form from buildRoute resolve to this destination.
        const val ROUTE = "notification_settings?$RETURN_TARGET_ARG={$RETURN_TARGET_ARG}"

        // A null or blank target yields the bare route. Otherwise the target is percent-encoded,
        // for example "a b" becomes "notification_settings?return=a%20b".
        fun buildRoute(returnTarget: String?): String =
            if (returnTarget.isNullOrBlank()) {
                route
            } else {
                "$route?$RETURN_TARGET_ARG=${Uri.encode(returnTarget)}"
            }
    }
    data object PrivacyDisclosures : Screen("privacy")
    data object AboutAbout : Screen("about")

    /**
     * The route holds the placeholder pattern for registration, while createRoute fills it, for
     * example createRoute(2, 255) gives "mushaf_reader/2/255".
     */
    data object MushafReader : Screen("mushaf_reader/{SURAH_ID}/{ARG_TARGET_AYAH}") {
        const val ARG_SURAH_ID = "SURAH_ID"
        const val ARG_TARGET_AYAH = "ARG_TARGET_AYAH"
        fun createRoute(surahId: Int, targetAyah: Int) = "mushaf_reader/$surahId/$targetAyah"
    }
}

/**
 * Groups the splash exit, screen-to-screen transform and shared-body enter transitions so one
 * profile can be passed around as a unit.
 */
private data class AppMotionProfile(
    val splashExit: AnimatedContentTransitionScope<*>.() -> ExitTransition,
    val screenTransitionSpec: AnimatedContentTransitionScope<androidx.navigation.NavBackStackEntry>.() -> ContentTransform,
    val sharedBodyEnter: AnimatedContentTransitionScope<androidx.navigation.NavBackStackEntry>.() -> EnterTransition,
)

// Content of the splash/portal destination inside the app shell's navigation host.
@Composable
internal fun SplashPortalRoute(
    model: NoorViewModel,
    portalEnteredState: MutableState<Boolean>,
    notificationPromptState: MutableState<Boolean>,
    navController: NavHostController,
    dhikrPresetIndexState: MutableIntState,
    knowledgeIndexState: MutableIntState,
    lightingMode: NoorLightingMode,
    ambientState: AmbientSoundState,
    schedule: PrayerSchedule,
    surahList: List<Surah>,
    lastReadSurahId: Int,
    lastReadAyahNumber: Int,
    bookmarks: Set<String>,
    dhikrCurrentCount: Int,
    dhikrTargetCount: Int,
    dhikrLifetimeCount: Int,
    wirdProgress: Int,
    khatmahJuzCount: Int,
    activeReminderCount: Int,
    updateCheckResult: UpdateCheckResult?,
    onLightingModeAction: () -> Unit,
    onAmbientPrimaryAction: () -> Unit,
    onAmbientSecondaryAction: () -> Unit,
    onFeatureClick: (SanctuaryIntentRoute) -> Unit,
    navigateToRoute: (NavHostController, String) -> Unit,
) {
    /**
     * Property delegation makes every write below go straight into the hoisted MutableState
     * objects, so the shell and other destinations see the change.
     */
    var portalEntered by portalEnteredState
    var notificationPromptVisible by notificationPromptState
    var dhikrPresetIndex by dhikrPresetIndexState
    var knowledgeIndex by knowledgeIndexState

    /**
     * Arguments are positional and must stay in the callee's parameter order. Passing
     * !portalEntered keeps the splash showing until the entry gesture flips the flag.
     */
    SplashAndPortalScreen(
        !portalEntered,
        {
            // The entry gesture both dismisses the splash and starts ambient sound, so one user
            // action drives both.
            portalEntered = true
            model.activateAmbientFromEntryGesture()
        },
        lightingMode,
        onLightingModeAction,
        ambientState,
        onAmbientPrimaryAction,
        onAmbientSecondaryAction,
        schedule,
        surahList,
        lastReadSurahId,
        lastReadAyahNumber,
        bookmarks.size,
        CuratedIslamicRepository.dailyWirdTemplates.size,
        activeReminderCount,
        { notificationPromptVisible = true },
        onFeatureClick,
        { surahId: Int ->
            model.openSurah(surahId, if (surahId == lastReadSurahId) lastReadAyahNumber else 1)
            // Opening from the surah list resumes at the last-read ayah number for the last-read
            // surah, and starts any other surah at its first ayah.
            navigateToRoute(navController, "quran")
        },
        { navigateToRoute(navController, "settings") },
        dhikrCurrentCount,
        dhikrTargetCount,
        dhikrLifetimeCount,
        wirdProgress,
        khatmahJuzCount,
        updateCheckResult is UpdateCheckResult.Available,
        { surahId: Int, ayahNumber: Int ->
            model.openSurah(surahId, ayahNumber)
            navigateToRoute(navController, "quran")
        },
        { preset: DhikrPreset ->
            model.selectDhikrPreset(preset)
            // Resets the shared preset index so the dhikr screen starts from position 0 of the
            // newly selected preset.
            dhikrPresetIndex = 0
            navigateToRoute(navController, "dhikr")
        },
        { query: String ->
            model.setKnowledgeSearch(query)
            // Resets the shared knowledge index after setting the search, so the knowledge screen
            // starts at the first result for the new query.
            knowledgeIndex = 0
            navigateToRoute(navController, "knowledge")
        },
    )
}
