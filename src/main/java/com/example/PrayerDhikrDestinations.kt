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
import com.example.data.local.UserPreferencesState
import com.example.ui.screens.DhikrSphereScreen
import com.example.ui.screens.PrayerQiblaScreen
import com.example.ui.viewmodel.NoorViewModel

// Navigation destination content for the prayer & qibla screen.
internal fun prayerQiblaDestination(
    model: NoorViewModel,
    showReminders: MutableState<Boolean>,
    prayerSchedule: State<PrayerSchedule>,
    userPreferences: State<UserPreferencesState>,
    compassHeading: State<Float?>,
    locationLabel: State<String?>,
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
        FetchCoarseLocationRef(model),
        { showReminders.value = true },
        ToggleAmbientMuteRef(model),
        CycleAmbientSoundscapeRef(model),
        StartCompassRef(model),
        StopCompassRef(model),
        SetLocationDeniedFeedbackRef(model),
        SelectCalculationMethodRef(model),
        SelectCityRef(model),
        sunnahFastingEnabled,
        ScheduleSunnahFastingReminderRef(model),
        prayerTabIndex.intValue,
        { prayerTabIndex.intValue = it },
    )
}

// Navigation destination content for the dhikr sphere screen.
internal fun dhikrSphereDestination(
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
        ToggleAmbientMuteRef(model),
        CycleAmbientSoundscapeRef(model),
        {
            // The ambient state is read when the mihrab timer runs out, not when the screen
            // composes, so the sound is muted only if it is not muted already at that moment.
            muteAmbientIfSounding(model, ambientSound)
        },
        { showReminders.value = true },
        IncrementDhikrRef(model),
        ResetDhikrCountRef(model),
        SelectDhikrPresetRef(model),
        SetDhikrTargetRef(model),
        overlaySettings.value,
        SelectOverlayStyleRef(model),
        SetOverlayOpacityRef(model),
        SetOverlayFontSizeRef(model),
        SetOverlayDurationRef(model),
        SetOverlayRepeatIntervalRef(model),
        SetOverlayHapticRef(model),
        LaunchLiveOverlayTestRef(model),
        StopLiveOverlayRef(model),
        dhikrTabIndex.intValue,
        userPreferences.value.smartHapticsEnabled,
        { dhikrTabIndex.intValue = it },
    )
}
