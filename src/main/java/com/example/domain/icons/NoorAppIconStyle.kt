/*
 * Lists the selectable launcher icons. Each entry gives a stable id, Arabic texts, the
 * activity-alias class that AppIconSwitchManager enables or disables, and the drawables for a
 * preview.
 */
package com.example.domain.icons

import com.example.R

/**
 * The declaration order matters because AppIconSwitchManager.currentActiveStyle returns the first
 * enabled entry in entries order.
 */
enum class NoorAppIconStyle(
    val id: String,
    val titleArabic: String,
    val subtitleArabic: String,
    val aliasClassName: String,
    val previewBgRes: Int?,
    val previewFgRes: Int
) {
    /**
     * This entry has no background preview drawable (previewBgRes is null), so only its foreground
     * can be shown. It is also the fallback that currentActiveStyle returns when no alias is
     * enabled.
     */
    MISHKAT_EMERALD(
        id = "mishkat_emerald",
        titleArabic = "مِشكاة النور",
        subtitleArabic = "محراب زمردي",
        aliasClassName = "com.example.LauncherMishkat",
        previewBgRes = null,
        previewFgRes = R.drawable.noor_mishkat_fg
    ),
    CELESTIAL_NIGHT(
        id = "celestial_night",
        titleArabic = "الليل القدسي",
        subtitleArabic = "هلال ومصحف",
        aliasClassName = "com.example.LauncherNight",
        previewBgRes = R.drawable.ic_launcher_night_bg,
        previewFgRes = R.drawable.ic_launcher_night_fg
    ),
    SACRED_STAR(
        id = "sacred_star",
        titleArabic = "النجمة الثمانية",
        subtitleArabic = "ربُع الحزب",
        aliasClassName = "com.example.LauncherStar",
        previewBgRes = R.drawable.ic_launcher_star_bg,
        previewFgRes = R.drawable.ic_launcher_star_fg
    )
}
