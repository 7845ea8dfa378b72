/*
 * Theme bundle for Glance widgets that pairs drawable resource IDs for the background, cards,
 * pills and tasbih button with ColorProviders for text, accents, track and slots, selected
 * together under one isDark flag.
 */
package com.example.widget

import androidx.glance.unit.ColorProvider

data class NoorWidgetPalette(
    val isDark: Boolean,
    val bgDrawableRes: Int,
    val cardDrawableRes: Int,
    val goldPillDrawableRes: Int,
    val emeraldPillDrawableRes: Int,
    val tasbihButtonDrawableRes: Int,
    val goldPrimary: ColorProvider,
    val goldSoft: ColorProvider,
    val emeraldAccent: ColorProvider,
    val textPrimary: ColorProvider,
    val textMuted: ColorProvider,
    val trackColor: ColorProvider,
    val activeSlotColor: ColorProvider,
    val subtleSlotColor: ColorProvider,
)
