/*
 * Builds the content lambdas for two navigation destinations, the prayer and qibla screen and the
 * dhikr sphere screen. Each lambda reads the current values of the passed State holders when it
 * composes, so Compose recomposes the screen when those states change. It passes those values to
 * the screen composable along with view model method references as callbacks. Both destinations
 * share the caller-owned showReminders flag, which their reminder callbacks only ever set to true,
 * and each receives its tab index as a plain int, so the screen cannot change that index through
 * this call.
 */
package com.example

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.navigation.NavBackStackEntry
import com.example.domain.engine.AmbientSoundState
import com.example.domain.model.OverlayCustomizationSettings
import com.example.domain.model.PrayerSchedule
import com.example.domain.model.ReminderSettingsState
import com.example.domain.model.UserPreferencesState
import com.example.ui.screens.DhikrSphereScreen
import com.example.ui.screens.PrayerQiblaScreen
import com.example.ui.viewmodel.NoorViewModel

// Navigation destination content for the prayer & qibla screen.
private fun prayerQiblaDestination(
    model: NoorViewModel,
    showReminders: MutableState<Boolean>,
    prayerSchedule: State<PrayerSchedule>,
    userPreferences: State<UserPreferencesState>,
    compassHeading: State<Float?>,
    locationLabel: State<String>,
    reminderSettings: State<ReminderSettingsState>,
    ambientSound: State<AmbientSoundState>,
    prayerTabIndex: MutableIntState,
): @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit = {
    // The Sunnah fasting toggle is on only when its evening reminder exists and is enabled.
    val sunnahFastingEnabled = reminderSettings.value.customPushReminders.any { reminder ->
        reminder.id == "sunnah_fasting_evening" && reminder.enabled
    }
    PrayerQiblaScreen(
        prayerSchedule.value,
        userPreferences.value.calculationMethod,
        compassHeading.value,
        model.hasCompassHardware,
        locationLabel.value,
        reminderSettings.value.activeCount,
        ambientSound.value,
        model::refreshLocation,
        { showReminders.value = true },
        model::toggleAmbientSound,
        model::stopAmbientSound,
        model::calibrateCompass,
        model::requestNotificationPermission,
        model::setCalculationMethod,
        model::setAmbientVolume,
        sunnahFastingEnabled,
        model::toggleSunnahFastingReminder,
        prayerTabIndex.intValue,
    )
}

// Navigation destination content for the dhikr sphere screen.
private fun dhikrSphereDestination(
    model: NoorViewModel,
    ambientSound: State<AmbientSoundState>,
    showReminders: MutableState<Boolean>,
    userPreferences: State<UserPreferencesState>,
    reminderSettings: State<ReminderSettingsState>,
    overlaySettings: State<OverlayCustomizationSettings>,
    dhikrTabIndex: MutableIntState,
): @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit = {
    DhikrSphereScreen(
        userPreferences.value.selectedDhikrId,
        userPreferences.value.dhikrCurrentCount,
        userPreferences.value.dhikrTargetCount,
        userPreferences.value.dhikrLifetimeCount,
        reminderSettings.value.activeCount,
        ambientSound.value,
        model::incrementDhikr,
        model::resetDhikr,
        {
            // The flag is read when the callback runs, not when the screen composes, so the choice
            // follows the latest playback state. For example, if isPlaying is true at the tap, the
            // sound is paused; if it is false, the sound is resumed.
            if (ambientSound.value.isPlaying) {
                model.pauseAmbientSound()
            } else {
                // Resume is chosen for every non-playing state. The prayer screen instead wires
                // toggleAmbientSound and stopAmbientSound directly, so the two screens control
                // playback through different view model calls.
                model.resumeAmbientSound()
            }
        },
        { showReminders.value = true },
        model::selectDhikr,
        model::completeDhikrRound,
        model::setDhikrTarget,
        model::setSmartHapticsEnabled,
        overlaySettings.value,
        model::setOverlayOpacity,
        model::setOverlayScale,
        model::setOverlayColor,
        model::setOverlayPosition,
        model::setOverlayFont,
        model::setOverlayEnabled,
        model::resetOverlayCustomization,
        model::startDhikrOverlay,
        dhikrTabIndex.intValue,
        userPreferences.value.smartHapticsEnabled,
    )
}
