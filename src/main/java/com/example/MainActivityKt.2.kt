/*
 * Shows the app settings route by passing the current values of the preference, update, ambient
 * sound and reminder State holders to AppSettingsScreen, and by sending each user change back to
 * the NoorViewModel. Every .value is read during composition, so a change in any of these states
 * recomposes this function and gives the screen fresh values. The screen owns no state: it reads
 * values from the view model, and its edits return only through the callbacks.
 */
package com.example

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.example.data.update.AppUpdateUiState
import com.example.domain.engine.AmbientSoundState
import com.example.ui.screens.AppSettingsScreen
import com.example.ui.theme.NoorLightingMode
import com.example.ui.viewmodel.NoorViewModel

// This file holds one section of the MainActivity top-level helpers. It builds the
// content of the app settings route: it reads the preference, update, sound and
// reminder states and wires them to the settings screen through remembered callbacks.
@Composable
private fun AnimatedContentScope.noorAppShellContent(
    appViewModel: NoorViewModel,
    navController: NavHostController,
    showOnboarding: MutableState<Boolean>,
    userPreferences: State<UserPreferencesState>,
    appUpdateState: State<AppUpdateUiState>,
    ambientAudioState: State<AmbientSoundState>,
    reminderSettingsState: State<ReminderSettingsState>,
    backStackEntry: NavBackStackEntry
) {
    // Reads the mode into a typed local before building the screen. A later preference change
    // reaches the screen only through the recomposition that this read triggers.
    val lightingMode: NoorLightingMode = userPreferences.value.lightingMode
    // Method references call the view model directly. The lambdas add fixed behaviour: back pops
    // one entry off the shared back stack, update checks always pass false, and the onboarding
    // action only sets the caller's showOnboarding flag to true without navigating.
    AppSettingsScreen(
        uiFontId = userPreferences.value.uiFontId,
        onUiFontChange = appViewModel::updateUiFontId,
        onBack = { navController.popBackStack() },
        updateState = appUpdateState.value,
        onCheckUpdate = { appViewModel.checkForAppUpdates(false) },
        onInstallUpdate = appViewModel::installDownloadedUpdate,
        lightingMode = lightingMode,
        onLightingModeChange = appViewModel::updateLightingMode,
        quranFontSize = userPreferences.value.quranFontSizeSp,
        onQuranFontSizeChange = appViewModel::updateQuranFontSize,
        quranContinuousMushafMode = userPreferences.value.quranContinuousMushafMode,
        onQuranContinuousMushafModeChange = appViewModel::updateQuranContinuousMushafMode,
        quranSepiaMode = userPreferences.value.quranSepiaMode,
        onQuranSepiaModeChange = appViewModel::updateQuranSepiaMode,
        smartHapticsEnabled = userPreferences.value.smartHapticsEnabled,
        onSmartHapticsEnabledChange = appViewModel::updateSmartHapticsEnabled,
        ambientSoundState = ambientAudioState.value,
        onToggleAmbientSound = appViewModel::toggleAmbientSound,
        onAmbientSoundVolumeChange = appViewModel::updateAmbientSoundVolume,
        activeReminderCount = reminderSettingsState.value.activeCount,
        onShowOnboarding = { showOnboarding.value = true },
        telemetryEnabled = userPreferences.value.telemetryEnabled,
        onTelemetryEnabledChange = appViewModel::updateTelemetry,
        onExportCrashLogs = appViewModel::exportCrashLogs,
        onResetAll = appViewModel::resetAllData
    )
}
