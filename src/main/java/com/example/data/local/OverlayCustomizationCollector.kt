/*
 * Turns each Preferences snapshot into OverlayCustomizationSettings and forwards it downstream,
 * filling absent keys with defaults and clamping stored values into fixed ranges.
 */
package com.example.data.local

import androidx.datastore.preferences.core.Preferences
import com.example.data.local.PreferencesManager.Keys.OVERLAY_DURATION_SEC
import com.example.data.local.PreferencesManager.Keys.OVERLAY_FONT_SP
import com.example.data.local.PreferencesManager.Keys.OVERLAY_HAPTIC
import com.example.data.local.PreferencesManager.Keys.OVERLAY_OPACITY
import com.example.data.local.PreferencesManager.Keys.OVERLAY_REPEAT_INTERVAL_SEC
import com.example.data.local.PreferencesManager.Keys.OVERLAY_STYLE_ID
import com.example.domain.model.OverlayCustomizationSettings
import kotlinx.coroutines.flow.FlowCollector

internal class OverlayCustomizationCollector(
    private val collector: FlowCollector<OverlayCustomizationSettings>,
) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        // Defaults are applied before clamping, so a missing key yields its default and a stored
        // value out of range moves to the nearest bound: an opacity of 0.3 becomes 0.45, and a
        // repeat interval of 200 becomes 120. The haptic flag is not clamped and defaults to true.
        // The last positional argument is always false.
        collector.emit(
            OverlayCustomizationSettings(
                selectedStyleId = (value[OVERLAY_STYLE_ID] ?: 1).coerceIn(1, 30),
                opacity = (value[OVERLAY_OPACITY] ?: 0.92f).coerceIn(0.45f, 1f),
                fontSizeSp = (value[OVERLAY_FONT_SP] ?: 15f).coerceIn(12f, 22f),
                autoDismissSeconds = (value[OVERLAY_DURATION_SEC] ?: 6).coerceIn(4, 10),
                repeatIntervalSeconds = (value[OVERLAY_REPEAT_INTERVAL_SEC] ?: 30).coerceIn(15, 120),
                hapticEnabled = value[OVERLAY_HAPTIC] ?: true,
                false,
            ),
        )
    }
}
