/*
 * Copies every overlay customization field into the preferences snapshot and clamps each number
 * into its allowed range, so out-of-range input is stored at the nearest bound.
 */
package com.example.data.local

import androidx.datastore.preferences.core.MutablePreferences

import com.example.data.local.PreferencesManager.Keys
import com.example.domain.model.OverlayCustomizationSettings

internal suspend fun updateOverlaySettings(
    preferences: MutablePreferences,
    updated: OverlayCustomizationSettings
) {
    preferences[Keys.OVERLAY_STYLE_ID] = updated.selectedStyleId.coerceIn(1, 30)
    // An opacity of 0.2 is stored as 0.45, and values above 1 become 1.
    preferences[Keys.OVERLAY_OPACITY] = updated.opacity.coerceIn(0.45f, 1f)
    preferences[Keys.OVERLAY_FONT_SP] = updated.fontSizeSp.coerceIn(12f, 22f)
    preferences[Keys.OVERLAY_DURATION_SEC] = updated.autoDismissSeconds.coerceIn(4, 10)
    preferences[Keys.OVERLAY_REPEAT_INTERVAL_SEC] = updated.repeatIntervalSeconds.coerceIn(15, 120)
    preferences[Keys.OVERLAY_HAPTIC] = updated.hapticEnabled
}
