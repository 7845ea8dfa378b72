/*
 * Holds, as one immutable value, what the floating overlay shows and how: whether it is visible,
 * its style and dhikr preset, its look (opacity, font size, lighting), its timing, haptics,
 * expanded state, tasbih count and auto-dismiss progress.
 */
package com.example.domain.overlay

import com.example.data.local.AthkarOverlayStylesCatalog
import com.example.data.local.CuratedIslamicRepository
import com.example.domain.model.AthkarOverlayStyle
import com.example.domain.model.DhikrPreset
import com.example.ui.theme.NoorLightingMode

internal data class OverlayServiceState(
    val visible: Boolean = false,
    val style: AthkarOverlayStyle = AthkarOverlayStylesCatalog.byId(1),
    val dhikr: DhikrPreset = CuratedIslamicRepository.floatingOverlayDhikrPresets.first(),
    val opacity: Float = 0.92f,
    val fontSizeSp: Float = 15f,
    val autoDismissSeconds: Int = 6,
    val repeatIntervalSeconds: Int = 30,
    val hapticEnabled: Boolean = true,
    val lightingMode: NoorLightingMode = NoorLightingMode.SACRED_NIGHT,
    val expanded: Boolean = false,
    val tasbihCount: Int = 0,
    val autoDismissProgress: Float = 1f,
)
