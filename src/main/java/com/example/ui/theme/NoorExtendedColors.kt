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
)
