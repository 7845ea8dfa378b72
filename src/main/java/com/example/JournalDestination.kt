/*
 * Builds the "journal" destination of the navigation graph and provides small getters for
 * Compose state holders. The route reads today's completed wird ids, the active wird
 * days count, journal entries, user preferences and the ambient sound state from State objects
 * supplied by the caller.
 * Each read happens inside the destination's composable, so the screen recomposes when any of
 * those values changes. User actions go to NoorViewModel through remembered method references.
 * Opening a surah calls openSurah before switching to the "quran" route.
 */
package com.example

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavHostController
import androidx.navigation.compose.composable
import com.example.data.local.JournalEntryEntity
import com.example.data.local.UserPreferencesState
import com.example.domain.engine.AmbientSoundState
import com.example.domain.model.KnowledgeCategory
import com.example.domain.model.OverlayCustomizationSettings
import com.example.ui.screens.JournalWirdScreen
import com.example.ui.viewmodel.NoorViewModel

// Journal Wird route content of the app shell's navigation host,
// together with the state readers of the app shell.
// Members used here but declared elsewhere in the class:
//   @Composable fun NoorAppShell(model: NoorViewModel, s: String, function: () -> Unit)
//   internal fun navigateToRoute(navController: NavHostController, route: String) (PortalNavigation.kt)

// Tab getters: read the held start tab, so the destination recomposes when it changes.
internal fun readKnowledgeTab(state: MutableIntState): Int = state.intValue

internal fun readJournalTab(state: MutableIntState): Int = state.intValue

/**
 * Each getter like this one returns state.value. Calling it during composition subscribes the
 * caller to that holder, so the caller recomposes when the value changes.
 */
internal fun readPreferences(state: State<UserPreferencesState>): UserPreferencesState = state.value

internal fun readOverlaySettings(state: State<OverlayCustomizationSettings>): OverlayCustomizationSettings = state.value

internal fun readAmbientState(state: State<AmbientSoundState>): AmbientSoundState = state.value

internal fun readKnowledgeCategory(state: State<KnowledgeCategory>): KnowledgeCategory = state.value

internal fun readKnowledgeSearch(state: State<String>): String = state.value

internal fun readFavoritesOnly(state: State<Boolean>): Boolean = state.value

/**
 * Returns the Set exactly as held, so membership checks see whatever the holder last published.
 */
internal fun readFavoriteHadithIds(state: State<Set<String>>): Set<String> = state.value

private fun readCompletedWirdIds(state: State<Set<String>>): Set<String> = state.value

private fun readActiveWirdDays(state: State<Int>): Int = state.value

private fun readJournalEntries(state: State<List<JournalEntryEntity>>): List<JournalEntryEntity> = state.value

/**
 * Because this is an extension on NavGraphBuilder, it can only be called inside a NavHost graph
 * builder. The State holders are passed in without being read, so their values are read when the
 * destination composes, not when the graph is built.
 */
internal fun NavGraphBuilder.noorAppShellJournalWirdRoute(
    model: NoorViewModel,
    controller: NavHostController,
    wirdIdsState: State<Set<String>>,
    activeDaysState: State<Int>,
    journalState: State<List<JournalEntryEntity>>,
    preferencesState: State<UserPreferencesState>,
    ambientState: State<AmbientSoundState>,
    currentPage: MutableIntState,
) {
// The route string must exactly match the one used when navigating here, or this destination is
// never reached.
composable("journal") {
    val wirdIds = readCompletedWirdIds(wirdIdsState)
            val activeDays = readActiveWirdDays(activeDaysState)
            val journalEntries = readJournalEntries(journalState)
            // Reading preferencesState.value here has the same effect as the getters above. Both
            // khatmah fields passed below come from this single snapshot.
            val preferences = preferencesState.value
            val ambient = ambientState.value
            // Each callback is wrapped in remember(model), so the same function object is reused
            // across recompositions as long as model stays the same. The onOpenSurah callback is
            // also keyed on controller, because it captures both model and controller.
            JournalWirdScreen(
                completedWirdIds = wirdIds,
                activeWirdDaysCount = activeDays,
                journalEntries = journalEntries,
                khatmahTargetDays = preferences.khatmahTargetDays,
                completedKhatmahJuz = preferences.completedKhatmahJuz,
                ambientState = ambient,
                onToggleWirdHabit = remember(model) { ToggleWirdHabit(model) },
                onResetKhatmah = remember(model) { ResetKhatmahProgress(model) },
                onSaveJournalEntry = remember(model) { AddJournalReflection(model) },
                onDeleteJournalEntry = remember(model) { DeleteJournalEntry(model) },
                onSetKhatmahTarget = remember(model) { SelectKhatmahTargetDays(model) },
                onToggleKhatmahJuz = remember(model) { ToggleKhatmahJuz(model) },
                onToggleAmbientMute = remember(model) { ToggleAmbientMute(model) },
                onOpenSurah = remember(model, controller) {
                    { surahId: Int ->
                        model.openSurah(surahId, 1)
                        // openSurah(surahId, 1) runs before the route switch is requested, so the
                        // model already holds the chosen surah when navigation begins. The second
                        // argument is always 1.
                        navigateToRoute(controller, "quran")
                    }
                },
                startPage = readJournalTab(currentPage),
                onTabSelected = { currentPage.intValue = it },
            )
}
}
