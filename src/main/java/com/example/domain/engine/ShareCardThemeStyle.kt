/*
 * Holds three fixed colour palettes, each made of a label, packed ARGB Int colours and an integer
 * glow alpha, so a caller picks a whole palette by choosing one entry.
 */
package com.example.domain.engine

/**
 * Every colour field is a packed ARGB Int, and glowAlpha is a plain integer stored separately from
 * those colours.
 */
enum class ShareCardThemeStyle(
    val labelArabic: String,
    val bgTop: Int,
    val bgBottom: Int,
    val accentGold: Int,
    val textPrimary: Int,
    val textSecondary: Int,
    val glowAlpha: Int,
) {
    /**
     * The .toInt() call is needed because a hex literal with a high 0xFF byte is larger than
     * Int.MAX_VALUE, so Kotlin types it as Long; the conversion keeps the same bits and gives a
     * negative Int.
     */
    SACRED_NIGHT(
        labelArabic = "الليل القدسي",
        bgTop = 0xFF0A1424.toInt(),
        bgBottom = 0xFF040811.toInt(),
        accentGold = 0xFFD4AF37.toInt(),
        textPrimary = 0xFFF8F4EC.toInt(),
        textSecondary = 0xFFB8C7D9.toInt(),
        glowAlpha = 55
    ),
    MORNING_LIGHT(
        labelArabic = "النور الصباحي",
        bgTop = 0xFFFAF6EE.toInt(),
        bgBottom = 0xFFEFE6D5.toInt(),
        accentGold = 0xFFB3841A.toInt(),
        textPrimary = 0xFF1A222D.toInt(),
        textSecondary = 0xFF4D5968.toInt(),
        glowAlpha = 45
    ),
    EMERALD_SANCTUARY(
        labelArabic = "الزمرد الهادئ",
        bgTop = 0xFF0D231F.toInt(),
        bgBottom = 0xFF071412.toInt(),
        accentGold = 0xFFE6C567.toInt(),
        textPrimary = 0xFFF2FAF7.toInt(),
        textSecondary = 0xFFA4CBC2.toInt(),
        glowAlpha = 60
    )
}
