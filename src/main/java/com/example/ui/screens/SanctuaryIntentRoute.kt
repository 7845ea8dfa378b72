/*
 * Defines the fixed catalog of destinations, each bundling a route key, an Arabic title and
 * subtitle, and an icon from NoorIcons. Declaration order sets each constant's ordinal, so
 * anything iterating entries sees them in exactly this sequence. Every route string is distinct,
 * so matching a constant by its route yields at most one entry, and a new constant needs a new
 * unused key to keep that true.
 */
package com.example.ui.screens

import androidx.compose.ui.graphics.vector.ImageVector
import com.example.ui.icons.NoorIcons

/**
 * No property has a default, so every constant must pass all four values.
 */
enum class SanctuaryIntentRoute(
    val route: String,
    val titleArabic: String,
    val subtitleArabic: String,
    val icon: ImageVector,
) {
    /**
     * Declared first, so it has ordinal 0 and leads the entries list.
     */
    QURAN(
        route = "quran",
        titleArabic = "قراءة وتدبر",
        subtitleArabic = "المصحف والتفسير والتلاوة",
        icon = NoorIcons.mushafOpen,
    ),
    DHIKR(
        route = "dhikr",
        titleArabic = "مسبحة النور",
        subtitleArabic = "تسبيح هادئ وموجات نورانية",
        icon = NoorIcons.tasbihRosary,
    ),
    ADHKAR(
        route = "adhkar",
        titleArabic = "أذكار الصباح والمساء",
        subtitleArabic = "الأوراد المأثورة اليومية",
        icon = NoorIcons.adhkarSunrise,
    ),
    /**
     * The only route containing an underscore; the others are single lowercase words.
     */
    FLOATING_ATHKAR(
        route = "floating_athkar",
        titleArabic = "الجزيرة العائمة",
        subtitleArabic = "٣٠ نمطاً فوق التطبيقات",
        icon = NoorIcons.floatingIsle,
    ),
    PRAYER(
        route = "prayer",
        titleArabic = "مواقيت وقبلة",
        subtitleArabic = "أفق الصلاة واتجاه القبلة",
        icon = NoorIcons.qiblaCompass,
    ),
    LUNAR(
        route = "lunar",
        titleArabic = "منازل القمر",
        subtitleArabic = "الهلال والأيام البيض",
        icon = NoorIcons.lunarCrescent,
    ),
    ASMA(
        route = "asma",
        titleArabic = "أسماء الله الحسنى",
        subtitleArabic = "٩٩ اسماً ومناجاة",
        icon = NoorIcons.asmaStar,
    ),
    KHATMAH(
        route = "khatmah",
        titleArabic = "مدار الختمة",
        subtitleArabic = "خريطة الأجزاء الثلاثين",
        icon = NoorIcons.khatmahOrbit,
    ),
    MIHRAB(
        route = "mihrab",
        titleArabic = "محراب الخشوع",
        subtitleArabic = "خلوة وتنفس ومؤقت غسق",
        icon = NoorIcons.mihrabSanctuary,
    ),
    KNOWLEDGE(
        route = "knowledge",
        titleArabic = "منارة العلم",
        subtitleArabic = "الأحاديث الموثقة والآداب",
        icon = NoorIcons.knowledgeLantern,
    ),
    /**
     * Last constant, ordinal 10, making eleven entries in total.
     */
    JOURNAL(
        route = "journal",
        titleArabic = "دفتر الأثر",
        subtitleArabic = "الورد اليومي والخواطر",
        icon = NoorIcons.journalQuill,
    ),
}
