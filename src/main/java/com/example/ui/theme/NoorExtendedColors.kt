/*
 * Holds one resolved set of theme colors, along with the sky mood and night flag behind them, as
 * an immutable value compared by content.
 */
package com.example.ui.theme

import androidx.compose.ui.graphics.Color

data class NoorExtendedColors(
    val isSacredNight: Boolean,
    val skyMood: NoorSkyMood,
    val skyTop: Color,
    val skyHorizon: Color,
    val goldPrimary: Color,
    val goldSoft: Color,
    val emeraldAccent: Color,
    val emeraldSoftContainer: Color,
    val glassSurface: Color,
    val glassBorder: Color,
    val haloGlow: Color,
    val subtleDivider: Color,
    val textPrimary: Color,
    val textSecondary: Color
) {
    /** The mood's page background, also the content colour on gold fills. */
    val backgroundPrimary: Color get() = skyTop

    /** Content colour for text and icons drawn on a goldPrimary fill. */
    val onGoldAction: Color get() = skyTop

    /** Quieter than textSecondary, for inactive icons and hints. */
    val textMuted: Color get() = textSecondary.copy(alpha = 0.7f)

    /** Paper tones of a mushaf page, top to bottom: a warm cream by day, the night surfaces by dark. */
    fun mushafPalette(isDark: Boolean): List<Color> =
        if (isDark) listOf(NightSurface, NightSurfaceVariant) else listOf(Color(0xFFFBF3E0), Color(0xFFF3E6C8))
}
