/*
 * Fills the bodies of several navigation destinations in the app shell. Each composable takes
 * state holders, the NavHostController and the NoorViewModel, and reads the current values through
 * the read helpers. It passes plain values and view-model method references to a
 * screen composable. The screens receive only snapshots and callbacks, so every change goes back
 * through the view model. Back buttons pop the navigation back stack.
 */
package com.example

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.example.data.local.UserPreferencesState
import com.example.domain.engine.AmbientSoundState
import com.example.domain.model.DhikrCategory
import com.example.domain.model.KnowledgeCategory
import com.example.domain.model.OverlayCustomizationSettings
import com.example.ui.screens.FloatingAthkarScreen
import com.example.ui.screens.KnowledgeHubScreen
import com.example.ui.screens.MorningEveningAdhkarScreen
import com.example.ui.viewmodel.NoorViewModel

// Mutes the ambient sound only when it is not muted already.
internal fun muteAmbientIfSounding(viewModel: NoorViewModel, ambientState: State<AmbientSoundState>) {
    // The state is read each time the function runs, so the check sees the latest value rather
    // than one captured when the caller was created.
    val ambientSound = readAmbientState(ambientState)
    if (!ambientSound.isMuted) {
        viewModel.toggleAmbientMute()
    }
}

// Reads the held adhkar category, so the caller recomposes when it changes.
private fun readAdhkarCategory(state: MutableState<DhikrCategory>): DhikrCategory = state.value

/**
 * Renders the adhkar destination for whichever category the holder currently holds.
 */
@Composable
internal fun AdhkarDestination(
    navController: NavHostController,
    categoryHolder: MutableState<DhikrCategory>,
    @Suppress("unused") animatedContentScope: AnimatedContentScope,
    @Suppress("unused") entry: NavBackStackEntry,
) {
    // The category is read during composition, so it is taken from categoryHolder and not from the
    // route arguments.
    val category = readAdhkarCategory(categoryHolder)
    // The held category opens its tab, and back removes only this one entry.
    MorningEveningAdhkarScreen(
        initialCategory = category,
        onBack = { navController.popBackStack() },
    )
}

/**
 * Connects the floating athkar settings screen to the overlay settings state and to the view
 * model's overlay setters.
 */
@Composable
internal fun FloatingAthkarDestination(
    viewModel: NoorViewModel,
    navController: NavHostController,
    settingsState: State<OverlayCustomizationSettings>,
    @Suppress("unused") animatedContentScope: AnimatedContentScope,
    @Suppress("unused") entry: NavBackStackEntry,
) {
    // Passes the screen a snapshot of the settings, so edits reach it only after the view model
    // updates settingsState.
    val overlaySettings = readOverlaySettings(settingsState)
    FloatingAthkarScreen(
        overlaySettings = overlaySettings,
        onSelectStyle = SelectOverlayStyleRef(viewModel),
        onSetOpacity = SetOverlayOpacityRef(viewModel),
        onSetFontSize = SetOverlayFontSizeRef(viewModel),
        onSetDuration = SetOverlayDurationRef(viewModel),
        onSetRepeatInterval = SetOverlayRepeatIntervalRef(viewModel),
        onSetHaptic = SetOverlayHapticRef(viewModel),
        onLaunchLiveOverlay = LaunchLiveOverlayTestRef(viewModel),
        onStopLiveOverlay = StopLiveOverlayRef(viewModel),
        onBack = { navController.popBackStack() },
    )
}

/**
 * Supplies the knowledge hub with filter, favourite, ambient and start-tab values, each read from
 * its own holder.
 */
@Composable
internal fun KnowledgeDestination(
    viewModel: NoorViewModel,
    selectedCategoryHolder: State<KnowledgeCategory>,
    searchQueryHolder: State<String>,
    showFavoritesOnlyHolder: State<Boolean>,
    favoriteHadithIdsHolder: State<Set<String>>,
    prefsHolder: State<UserPreferencesState>,
    ambientStateHolder: State<AmbientSoundState>,
    startPageHolder: MutableIntState,
    @Suppress("unused") animatedContentScope: AnimatedContentScope,
    @Suppress("unused") entry: NavBackStackEntry,
) {
    val selectedCategory = readKnowledgeCategory(selectedCategoryHolder)
    val searchQuery = readKnowledgeSearch(searchQueryHolder)
    val showFavoritesOnly = readFavoritesOnly(showFavoritesOnlyHolder)
    val favoriteHadithIds = readFavoriteHadithIds(favoriteHadithIdsHolder)
    // Favourite Asma ids come from the preferences state, while favourite hadith ids have a
    // separate holder.
    val favoriteAsmaIds = readPreferences(prefsHolder).favoriteAsmaIds
    val ambientState = readAmbientState(ambientStateHolder)
    val onToggleFavoritesFilter = ToggleBookmarkedFilter(viewModel)
    val onToggleFavoriteAsma = ToggleFavoriteAsma(viewModel)
    val onToggleBookmark = ToggleBookmark(viewModel)
    val onToggleAmbientMute = ToggleAmbientMute(viewModel)
    // The screen's category callback is bound to setKnowledgeCategory.
    val onCategoryChange = SetKnowledgeCategory(viewModel)
    val onSearchQueryChanged = SetKnowledgeSearch(viewModel)
    // startPage is read from a MutableIntState, and the screen writes a tab the user picks back
    // into it.
    val startPage = readKnowledgeTab(startPageHolder)
    KnowledgeHubScreen(
        selectedCategory = selectedCategory,
        searchQuery = searchQuery,
        showFavoritesOnly = showFavoritesOnly,
        favoriteHadithIds = favoriteHadithIds,
        favoriteAsmaIds = favoriteAsmaIds,
        ambientState = ambientState,
        onToggleFavoritesFilter = onToggleFavoritesFilter,
        onToggleFavoriteAsma = onToggleFavoriteAsma,
        onToggleBookmark = onToggleBookmark,
        onToggleAmbientMute = onToggleAmbientMute,
        onCategoryChange = onCategoryChange,
        onSearchQueryChanged = onSearchQueryChanged,
        startPage = startPage,
        onTabSelected = { startPageHolder.intValue = it },
    )
}
