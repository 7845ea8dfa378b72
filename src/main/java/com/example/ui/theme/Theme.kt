/*
 * Builds the app's Material 3 theme from a lighting mode. resolveSkyMood turns the mode, and for
 * AUTO_TIME the current hour, into one of five sky moods. NoorAlAbadTheme maps that mood to a
 * matching Material color scheme and an extended palette. The extended palette reaches content
 * through LocalNoorColors, while the standard scheme, shared shapes and a font-based typography go
 * through MaterialTheme, and layout direction is fixed to right-to-left. Each mood therefore needs
 * a scheme here, an extras branch in the theme, and an isDark flag that agrees with the builder
 * that made its scheme.
 */
package com.example.ui.theme

import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Shapes
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp

/**
 * The CompositionLocal carrying extended Noor colors and the active SkyMood.
 */
val LocalNoorColors = staticCompositionLocalOf<NoorExtendedColors> {
    // This fallback copies the SACRED_NIGHT extras branch of NoorAlAbadTheme field for field, so
    // code read outside the theme looks like the night mood; change both together when night
    // tokens change. Because the local is static, providing a new value recomposes the whole
    // subtree below the provider instead of only its readers.
    NoorExtendedColors(
        // Safe defaults: treat as SACRED_NIGHT when provider is missing
        isSacredNight = true,
        skyMood = NoorSkyMood.SACRED_NIGHT,
        skyTop = NightBackground,
        skyHorizon = NightSkyHorizon,
        goldPrimary = NightGoldPrimary,
        goldSoft = NightGoldSoft,
        emeraldAccent = NightEmerald,
        emeraldSoftContainer = NightEmeraldContainer,
        glassSurface = NightGlassSurface,
        glassBorder = NightGlassBorder,
        haloGlow = NightHaloGlow,
        subtleDivider = NightDivider,
        textPrimary = NightTextPrimary,
        textSecondary = NightTextSecondary
    )
}

/* ---------------- Color Scheme definitions (mapped from tokens) --- */

private val SacredNightColorScheme = darkColorScheme(
    primary = NightGoldPrimary,
    onPrimary = NightBackground,
    primaryContainer = Color(0xFF2B2414),
    onPrimaryContainer = NightGoldSoft,
    secondary = NightEmerald,
    onSecondary = NightBackground,
    secondaryContainer = NightEmeraldContainer,
    onSecondaryContainer = Color(0xFFA7F3D0),
    tertiary = NightGoldSoft,
    onTertiary = NightBackground,
    background = NightBackground,
    onBackground = NightTextPrimary,
    surface = NightSurface,
    onSurface = NightTextPrimary,
    surfaceVariant = NightSurfaceVariant,
    onSurfaceVariant = NightTextSecondary,
    outline = NightGlassBorder,
    outlineVariant = NightDivider,
    surfaceContainer = NightSurfaceContainer,
    error = NightError,
    onError = NightBackground
)

/**
 * Fajr is built as a dark scheme, matching isSacredNight = true in its extras branch. Its error color is
 * taken from the night tokens, with its own background as onError.
 */
private val FajrDawnColorScheme = darkColorScheme(
    primary = FajrGoldPrimary,
    onPrimary = FajrBackground,
    primaryContainer = Color(0xFF33264D),
    onPrimaryContainer = FajrGoldSoft,
    secondary = FajrEmerald,
    onSecondary = FajrBackground,
    secondaryContainer = FajrEmeraldContainer,
    onSecondaryContainer = Color(0xFFB5F7DF),
    tertiary = FajrGoldSoft,
    onTertiary = FajrBackground,
    background = FajrBackground,
    onBackground = FajrTextPrimary,
    surface = FajrSurface,
    onSurface = FajrTextPrimary,
    surfaceVariant = FajrSurfaceVariant,
    onSurfaceVariant = FajrTextSecondary,
    outline = FajrGlassBorder,
    outlineVariant = FajrDivider,
    surfaceContainer = FajrSurfaceContainer,
    error = NightError,
    onError = FajrBackground
)

/**
 * Light scheme in which gold, emerald and error roles all carry white content, while container
 * roles use fixed dark text colors. Its isSacredNight flag in the extras is false.
 */
private val MorningLightColorScheme = lightColorScheme(
    primary = DawnGoldPrimary,
    onPrimary = Color.White,
    primaryContainer = Color(0xFFF3E4C2),
    onPrimaryContainer = Color(0xFF3E2B05),
    secondary = DawnEmerald,
    onSecondary = Color.White,
    secondaryContainer = DawnEmeraldContainer,
    onSecondaryContainer = Color(0xFF093B2A),
    tertiary = DawnGoldSoft,
    onTertiary = Color.White,
    background = DawnBackground,
    onBackground = DawnTextPrimary,
    surface = DawnSurface,
    onSurface = DawnTextPrimary,
    surfaceVariant = DawnSurfaceVariant,
    onSurfaceVariant = DawnTextSecondary,
    outline = DawnGlassBorder,
    outlineVariant = DawnDivider,
    surfaceContainer = DawnSurfaceContainer,
    error = DawnError,
    onError = Color.White
)

/**
 * Built like the morning scheme with Asr tokens. Its error role also uses the Dawn error token, so
 * both light moods share one error color.
 */
private val AsrAmberColorScheme = lightColorScheme(
    primary = AsrGoldPrimary,
    onPrimary = Color.White,
    primaryContainer = Color(0xFFF3DEC0),
    onPrimaryContainer = Color(0xFF3E2405),
    secondary = AsrEmerald,
    onSecondary = Color.White,
    secondaryContainer = AsrEmeraldContainer,
    onSecondaryContainer = Color(0xFF0D3A2B),
    tertiary = AsrGoldSoft,
    onTertiary = Color.White,
    background = AsrBackground,
    onBackground = AsrTextPrimary,
    surface = AsrSurface,
    onSurface = AsrTextPrimary,
    surfaceVariant = AsrSurfaceVariant,
    onSurfaceVariant = AsrTextSecondary,
    outline = AsrGlassBorder,
    outlineVariant = AsrDivider,
    surfaceContainer = AsrSurfaceContainer,
    error = DawnError,
    onError = Color.White
)

/**
 * Dark scheme like Fajr, with the night error color and onError set to its own background; its
 * extras branch is also marked dark.
 */
private val MaghribDuskColorScheme = darkColorScheme(
    primary = MaghribGoldPrimary,
    onPrimary = MaghribBackground,
    primaryContainer = Color(0xFF472531),
    onPrimaryContainer = MaghribGoldSoft,
    secondary = MaghribEmerald,
    onSecondary = MaghribBackground,
    secondaryContainer = MaghribEmeraldContainer,
    onSecondaryContainer = Color(0xFFB4F4DE),
    tertiary = MaghribGoldSoft,
    onTertiary = MaghribBackground,
    background = MaghribBackground,
    onBackground = MaghribTextPrimary,
    surface = MaghribSurface,
    onSurface = MaghribTextPrimary,
    surfaceVariant = MaghribSurfaceVariant,
    onSurfaceVariant = MaghribTextSecondary,
    outline = MaghribGlassBorder,
    outlineVariant = MaghribDivider,
    surfaceContainer = MaghribSurfaceContainer,
    error = NightError,
    onError = MaghribBackground
)

/**
 * Only four corner sizes are set, growing from 14 to 36 dp. extraSmall keeps the Material default
 * from the Shapes constructor.
 */
private val NoorShapes = Shapes(
    small = RoundedCornerShape(14.dp),
    medium = RoundedCornerShape(22.dp),
    large = RoundedCornerShape(28.dp),
    extraLarge = RoundedCornerShape(36.dp)
)

/* ------------------------- Sky mood resolution ------------------------- */

/**
 * Map manual lighting mode + current local hour of day to a SkyMood.
 */
fun resolveSkyMood(
    mode: NoorLightingMode,
    hour24: Int = (java.util.Calendar.getInstance().get(java.util.Calendar.HOUR_OF_DAY))
): NoorSkyMood {
    // A manual mode ignores hour24 entirely, so FAJR_DAWN, ASR_AMBER and MAGHRIB_DUSK can only be
    // reached through AUTO_TIME.
    return when (mode) {
        // SACRED_NIGHT is also the theme's default mode, so a caller that passes no mode gets the
        // night palette at any hour.
        NoorLightingMode.SACRED_NIGHT -> NoorSkyMood.SACRED_NIGHT
        // A fixed light mode that skips the hour check, unlike AUTO_TIME, which only gives this
        // mood from 7 to 14.
        NoorLightingMode.MORNING_LIGHT -> NoorSkyMood.MORNING_LIGHT
        // Ranges are inclusive and checked in order. Hour 5 gives FAJR_DAWN, 14 gives
        // MORNING_LIGHT, 15 gives ASR_AMBER and 19 gives MAGHRIB_DUSK. Hours 20 to 23 and 0 to 3
        // fall to SACRED_NIGHT, as does any value outside 0..23, such as 24 or -1 passed by a
        // caller.
        NoorLightingMode.AUTO_TIME -> when (hour24) {
            in 4..6   -> NoorSkyMood.FAJR_DAWN
            in 7..14  -> NoorSkyMood.MORNING_LIGHT
            in 15..16 -> NoorSkyMood.ASR_AMBER
            in 17..19 -> NoorSkyMood.MAGHRIB_DUSK
            else      -> NoorSkyMood.SACRED_NIGHT
        }
    }
}

/** True when the sky mood resolved for the current hour is dark. */
fun resolveIsSacredNight(mode: NoorLightingMode): Boolean =
    resolveSkyMood(mode).isDark == true

/* ----------------------------- Theme ----------------------------------- */

@Composable
fun NoorAlAbadTheme(
    mode: NoorLightingMode = NoorLightingMode.SACRED_NIGHT,
    fontId: String = NoorUiFont.defaultFont.id,
    content: @Composable () -> Unit
) {
    // The hour is read from the default Calendar each time this function composes. Nothing here
    // schedules a recomposition, so under AUTO_TIME the mood changes only when something else
    // makes the theme recompose.
    val skyMood = resolveSkyMood(mode)

    // Both this when and the extras when list every mood without an else, so adding a NoorSkyMood
    // value stops compilation until it is mapped in both places.
    val colorScheme = when (skyMood) {
        NoorSkyMood.SACRED_NIGHT  -> SacredNightColorScheme
        NoorSkyMood.FAJR_DAWN     -> FajrDawnColorScheme
        NoorSkyMood.MORNING_LIGHT -> MorningLightColorScheme
        NoorSkyMood.ASR_AMBER     -> AsrAmberColorScheme
        NoorSkyMood.MAGHRIB_DUSK  -> MaghribDuskColorScheme
    }

    // Extended palette for this scheme
    val extras: NoorExtendedColors = when (skyMood) {
        // Same values as the LocalNoorColors fallback, except that skyMood comes from the resolved
        // mood rather than a constant.
        NoorSkyMood.SACRED_NIGHT -> NoorExtendedColors(
            isSacredNight = true,
            skyMood = skyMood,
            skyTop = NightBackground,
            skyHorizon = NightSkyHorizon,
            goldPrimary = NightGoldPrimary,
            goldSoft = NightGoldSoft,
            emeraldAccent = NightEmerald,
            emeraldSoftContainer = NightEmeraldContainer,
            glassSurface = NightGlassSurface,
            glassBorder = NightGlassBorder,
            haloGlow = NightHaloGlow,
            subtleDivider = NightDivider,
            textPrimary = NightTextPrimary,
            textSecondary = NightTextSecondary
        )
        // Marked dark even though it belongs to dawn, which agrees with FajrDawnColorScheme being
        // built with darkColorScheme.
        NoorSkyMood.FAJR_DAWN -> NoorExtendedColors(
            isSacredNight = true,
            skyMood = skyMood,
            skyTop = FajrBackground,
            skyHorizon = FajrSkyHorizon,
            goldPrimary = FajrGoldPrimary,
            goldSoft = FajrGoldSoft,
            emeraldAccent = FajrEmerald,
            emeraldSoftContainer = FajrEmeraldContainer,
            glassSurface = FajrGlassSurface,
            glassBorder = FajrGlassBorder,
            haloGlow = FajrHaloGlow,
            subtleDivider = FajrDivider,
            textPrimary = FajrTextPrimary,
            textSecondary = FajrTextSecondary
        )
        // The morning mood uses the Dawn-prefixed tokens and is one of only two moods with isSacredNight
        // = false.
        NoorSkyMood.MORNING_LIGHT -> NoorExtendedColors(
            isSacredNight = false,
            skyMood = skyMood,
            skyTop = DawnBackground,
            skyHorizon = DawnSkyHorizon,
            goldPrimary = DawnGoldPrimary,
            goldSoft = DawnGoldSoft,
            emeraldAccent = DawnEmerald,
            emeraldSoftContainer = DawnEmeraldContainer,
            glassSurface = DawnGlassSurface,
            glassBorder = DawnGlassBorder,
            haloGlow = DawnHaloGlow,
            subtleDivider = DawnDivider,
            textPrimary = DawnTextPrimary,
            textSecondary = DawnTextSecondary
        )
        // Light like the morning branch. It draws every field from the Asr tokens, while its
        // Material scheme borrows the Dawn error color.
        NoorSkyMood.ASR_AMBER -> NoorExtendedColors(
            isSacredNight = false,
            skyMood = skyMood,
            skyTop = AsrBackground,
            skyHorizon = AsrSkyHorizon,
            goldPrimary = AsrGoldPrimary,
            goldSoft = AsrGoldSoft,
            emeraldAccent = AsrEmerald,
            emeraldSoftContainer = AsrEmeraldContainer,
            glassSurface = AsrGlassSurface,
            glassBorder = AsrGlassBorder,
            haloGlow = AsrHaloGlow,
            subtleDivider = AsrDivider,
            textPrimary = AsrTextPrimary,
            textSecondary = AsrTextSecondary
        )
        // Dark branch for dusk. Its glass, halo and divider tokens are separate from the night
        // ones even though both are dark.
        NoorSkyMood.MAGHRIB_DUSK -> NoorExtendedColors(
            isSacredNight = true,
            skyMood = skyMood,
            skyTop = MaghribBackground,
            skyHorizon = MaghribSkyHorizon,
            goldPrimary = MaghribGoldPrimary,
            goldSoft = MaghribGoldSoft,
            emeraldAccent = MaghribEmerald,
            emeraldSoftContainer = MaghribEmeraldContainer,
            glassSurface = MaghribGlassSurface,
            glassBorder = MaghribGlassBorder,
            haloGlow = MaghribHaloGlow,
            subtleDivider = MaghribDivider,
            textPrimary = MaghribTextPrimary,
            textSecondary = MaghribTextSecondary
        )
    }

    // Provides the extended palette and forces a right-to-left layout.
    CompositionLocalProvider(
        LocalNoorColors provides extras,
        LocalLayoutDirection provides LayoutDirection.Rtl
    ) {
        // MaterialTheme is nested inside the provider, so content sees the extended palette, the
        // RTL direction and the Material values together. The typography is built from fontId on
        // every composition of this function.
        MaterialTheme(
            colorScheme = colorScheme,
            shapes = NoorShapes,
            typography = NoorTypography(fontId),
            content = content
        )
    }
}
