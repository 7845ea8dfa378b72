/*
 * The app's font families and the Material typography built from the chosen UI font. Each
 * NoorUiFont id maps to one bundled font under res/font; Amiri serves headings and adhkar text, and
 * the Hafs family sets Quran verses.
 */
package com.example.ui.theme

import androidx.compose.material3.Typography
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.style.TextDirection
import androidx.compose.ui.unit.sp
import com.example.R

val amiriFontFamily: FontFamily = FontFamily(Font(R.font.amiri))

val cairoFontFamily: FontFamily = FontFamily(Font(R.font.cairo))

val hafsQuranFont: FontFamily = FontFamily(Font(R.font.hafs_quran))

private val tajawalFontFamily = FontFamily(Font(R.font.tajawal))
private val almaraiFontFamily = FontFamily(Font(R.font.almarai))
private val ibmPlexFontFamily = FontFamily(Font(R.font.ibm_plex_sans_arabic))
private val notoNaskhFontFamily = FontFamily(Font(R.font.noto_naskh_arabic))

/** The family behind a NoorUiFont id; unknown ids fall back to the default font as fromId does. */
fun uiFontFamily(fontId: String): FontFamily = when (NoorUiFont.fromId(fontId)) {
    NoorUiFont.CAIRO -> cairoFontFamily
    NoorUiFont.TAJAWAL -> tajawalFontFamily
    NoorUiFont.ALMARAI -> almaraiFontFamily
    NoorUiFont.IBM_PLEX -> ibmPlexFontFamily
    NoorUiFont.NOTO_NASKH -> notoNaskhFontFamily
}

/** Material's default type scale with every style set in the chosen UI font. */
fun NoorTypography(fontId: String): Typography {
    val family = uiFontFamily(fontId)
    val base = Typography()
    return Typography(
        displayLarge = base.displayLarge.copy(fontFamily = family),
        displayMedium = base.displayMedium.copy(fontFamily = family),
        displaySmall = base.displaySmall.copy(fontFamily = family),
        headlineLarge = base.headlineLarge.copy(fontFamily = family),
        headlineMedium = base.headlineMedium.copy(fontFamily = family),
        headlineSmall = base.headlineSmall.copy(fontFamily = family),
        titleLarge = base.titleLarge.copy(fontFamily = family),
        titleMedium = base.titleMedium.copy(fontFamily = family),
        titleSmall = base.titleSmall.copy(fontFamily = family),
        bodyLarge = base.bodyLarge.copy(fontFamily = family),
        bodyMedium = base.bodyMedium.copy(fontFamily = family),
        bodySmall = base.bodySmall.copy(fontFamily = family),
        labelLarge = base.labelLarge.copy(fontFamily = family),
        labelMedium = base.labelMedium.copy(fontFamily = family),
        labelSmall = base.labelSmall.copy(fontFamily = family)
    )
}

/** Verse text in the Hafs family at the given size, with room between lines for the marks. */
fun quranVerseTextStyle(fontSizeSp: Float): TextStyle = TextStyle(
    fontFamily = hafsQuranFont,
    fontSize = fontSizeSp.sp,
    lineHeight = (fontSizeSp * 1.9f).sp,
    textDirection = TextDirection.Rtl
)
