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
import com.example.data.local.UserPreferencesState
import com.example.data.update.AppUpdateUiState
import com.example.domain.engine.AmbientSoundState
import com.example.domain.model.ReminderSettingsState
import com.example.ui.screens.AppSettingsScreen
import com.example.ui.theme.NoorLightingMode
import com.example.ui.viewmodel.NoorViewModel

// This file holds one section of the app shell's top-level helpers. It builds the
// content of the app settings route: it reads the preference, update, sound and
// reminder states and wires them to the settings screen through remembered callbacks.
@Composable
internal fun AnimatedContentScope.SettingsDestination(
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
    // The Ref classes and method references call the view model directly (the font size and the
    // two Quran reading toggles step or flip the stored value). The lambdas add fixed behaviour: back pops
    // one entry off the shared back stack, update checks always pass false, and the onboarding
    // action only sets the caller's showOnboarding flag to true without navigating.
    AppSettingsScreen(
        uiFontId = userPreferences.value.uiFontId,
        onUiFontChange = SelectUiFontRef(appViewModel),
        onBack = { navController.popBackStack() },
        updateState = appUpdateState.value,
        onCheckUpdate = { appViewModel.checkForAppUpdates(false) },
        onDownloadUpdate = DownloadVerifiedAppUpdateRef(appViewModel),
        onInstallUpdate = appViewModel::installDownloadedUpdate,
        lightingMode = lightingMode,
        onLightingModeChange = SetLightingModeRef(appViewModel),
        quranFontSize = userPreferences.value.quranFontSizeSp,
        onQuranFontSizeChange = AdjustQuranFontSizeRef(appViewModel),
        quranContinuousMushafMode = userPreferences.value.quranContinuousMushafMode,
        onQuranContinuousMushafModeChange = ToggleQuranReadingModeRef(appViewModel),
        quranSepiaMode = userPreferences.value.quranSepiaMode,
        onQuranSepiaModeChange = ToggleQuranSepiaModeRef(appViewModel),
        smartHapticsEnabled = userPreferences.value.smartHapticsEnabled,
        onSmartHapticsEnabledChange = SetSmartHapticsEnabledRef(appViewModel),
        ambientSoundState = ambientAudioState.value,
        onToggleAmbientSound = ToggleAmbientMuteRef(appViewModel),
        onAmbientSoundVolumeChange = appViewModel::updateAmbientSoundVolume,
        activeReminderCount = reminderSettingsState.value.activeCount,
        onShowOnboarding = { showOnboarding.value = true },
        telemetryEnabled = userPreferences.value.telemetryEnabled,
        onTelemetryEnabledChange = SetTelemetryEnabledRef(appViewModel),
        onExportCrashLogs = appViewModel::exportCrashLogs,
        onResetAll = appViewModel::resetAllData,
        onExportBackupJson = ExportBackupJsonRef(appViewModel),
        onImportBackupJson = ImportBackupJsonRef(appViewModel)
    )
}
