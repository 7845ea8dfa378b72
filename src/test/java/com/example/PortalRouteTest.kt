package com.example

import android.app.Application
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.material3.Text
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.test.hasTestTag
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.assert
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextInput
import androidx.navigation.NavHostController
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.example.ui.theme.NoorAlAbadTheme
import com.example.ui.viewmodel.NoorViewModel
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric

/** The portal destination (SplashPortalRoute) inside a NavHost, wired as the shell wires it. */
@RunWith(AndroidJUnit4::class)
class PortalRouteTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    private val app = ApplicationProvider.getApplicationContext<Application>()
    private val vm = NoorViewModel(app)
    private lateinit var nav: NavHostController
    private val journalTab = mutableIntStateOf(0)

    private fun showPortal() {
        val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        activity.setContent {
            nav = rememberNavController()
            val prefs by vm.preferences.collectAsState()
            val schedule by vm.prayerSchedule.collectAsState()
            val surahs by vm.quranSurahs.collectAsState()
            val ambient by vm.ambientSoundState.collectAsState()
            val tabs = remember { List(3) { mutableIntStateOf(0) } }
            NoorAlAbadTheme(mode = prefs.lightingMode) {
                NavHost(navController = nav, startDestination = "portal") {
                    composable("portal") {
                        SplashPortalRoute(
                            model = vm,
                            portalEnteredState = remember { mutableStateOf(true) },
                            notificationPromptState = remember { mutableStateOf(false) },
                            navController = nav,
                            dhikrPresetIndexState = remember { mutableIntStateOf(0) },
                            knowledgeIndexState = remember { mutableIntStateOf(0) },
                            lightingMode = prefs.lightingMode,
                            ambientState = ambient,
                            schedule = schedule,
                            surahList = surahs,
                            lastReadSurahId = prefs.lastReadSurahId,
                            lastReadAyahNumber = prefs.lastReadAyahNumber,
                            bookmarks = prefs.bookmarkedAyahKeys,
                            dhikrCurrentCount = prefs.dhikrCurrentCount,
                            dhikrTargetCount = prefs.dhikrTargetCount,
                            dhikrLifetimeCount = prefs.dhikrLifetimeCount,
                            wirdProgress = 0,
                            khatmahJuzCount = prefs.completedKhatmahJuz.size,
                            activeReminderCount = 0,
                            updateCheckResult = null,
                            onLightingModeAction = CycleLightingModeRef(vm),
                            onAmbientPrimaryAction = ToggleAmbientMuteRef(vm),
                            onAmbientSecondaryAction = CycleAmbientSoundscapeRef(vm),
                            onFeatureClick = HandlePortalIntentRef(nav, tabs[0], tabs[1], tabs[2], journalTab),
                            navigateToRoute = ::navigateToRoute,
                        )
                    }
                    for (route in listOf("quran", "prayer", "dhikr", "knowledge", "journal", "settings")) {
                        composable(route) { Text("route:$route") }
                    }
                }
            }
        }
        compose.waitForIdle()
    }

    @Test
    fun khatmahIntentCardOpensJournalOnItsSecondTab() {
        showPortal()
        compose.onNodeWithTag("portal_list").performScrollToNode(hasTestTag("portal_intent_row"))
        compose.onNodeWithTag("portal_intent_row").performScrollToNode(hasTestTag("intent_card_khatmah"))
        compose.onNodeWithTag("intent_card_khatmah").assert(hasText("0/٣٠"))
        compose.onNodeWithTag("intent_card_khatmah").performClick()
        compose.waitForIdle()
        assertEquals("journal", nav.currentDestination?.route)
        assertEquals(1, journalTab.intValue)
    }

    @Test
    fun quickSearchOpensTheMatchedSurahInTheReader() {
        showPortal()
        compose.waitUntil(15_000) { vm.quranSurahs.value.size == 114 }
        compose.onNodeWithTag("portal_quick_search_input").performTextInput("الكهف")
        compose.onNodeWithTag("portal_search_result_surah_18").performScrollTo().performClick()
        compose.waitForIdle()
        assertEquals("quran", nav.currentDestination?.route)
        assertEquals(18, vm.selectedSurahId.value)
    }
}
