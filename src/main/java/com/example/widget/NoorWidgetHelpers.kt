/*
 * Stateless helpers that turn raw widget inputs into display-ready values, clamping or normalizing
 * bad input rather than throwing. Countdown text, compass bearings and clock hours are wrapped or
 * clamped into fixed ranges before they are classified. Khatmah counts are bounded to 30 juz, and
 * tasbih presets are read from the curated repository on every call.
 */
package com.example.widget

import com.example.data.local.CuratedIslamicRepository
import com.example.domain.model.DhikrCategory
import com.example.domain.model.DhikrPreset
import kotlin.math.roundToInt

/**
 * Pure logic shared by widget surfaces.
 * Contains countdown parsing, Qibla direction formatting, period resolution,
 * Khatmah statistics and tasbih preset selection.
 */
object NoorWidgetHelpers {

    /**
     * Parse a countdown string ("HH:MM:SS") into milliseconds.
     * Returns 0 when the text does not have exactly three parts.
     */
    fun parseCountdownMillis(countdownText: String): Long {
        // Any text that does not split into three parts, such as "01:02", yields 0.
        val parts = countdownText.trim().split(":")
        if (parts.size != 3) return 0L
        // Hours are only floored at zero, while minutes and seconds are clamped to 0..59, and
        // non-numeric parts count as 0; for example "1:75:x" gives 1 h 59 m 0 s = 7,140,000 ms.
        val h = parts[0].toLongOrNull()?.coerceAtLeast(0) ?: 0L
        val m = parts[1].toLongOrNull()?.coerceIn(0, 59) ?: 0L
        val s = parts[2].toLongOrNull()?.coerceIn(0, 59) ?: 0L
        return (h * 3600L + m * 60L + s) * 1000L
    }

    /**
     * Formats a Qibla bearing in degrees into a rounded degree value
     * followed by the Arabic compass direction.
     */
    fun formatQiblaCardinalArabic(bearingDegrees: Double): String {
        // The double modulo maps negatives into 0..360, so -90 becomes -90 + 360 = 270.
        val normalized = ((bearingDegrees % 360.0) + 360.0) % 360.0
        val direction = when {
            // Each direction owns a 45° sector centred on it; north straddles 0°, so it needs the
            // OR.
            normalized >= 337.5 || normalized < 22.5 -> "شمال"
            normalized < 67.5 -> "شمال شرق"
            normalized < 112.5 -> "شرق"
            normalized < 157.5 -> "جنوب شرق"
            normalized < 202.5 -> "جنوب"
            normalized < 247.5 -> "جنوب غرب"
            normalized < 292.5 -> "غرب"
            else -> "شمال غرب"
        }
        // Rounding happens after the sector is chosen, so 359.6 shows as "360°" with the north
        // label.
        return "${normalized.roundToInt()}° $direction"
    }

    /**
     * Categorize local hour into morning, prayer/afternoon, evening, or
     * sleep context for smart adhkar delivery.
     */
    fun resolveSmartAdhkarPeriod(hour24: Int): SmartAdhkarPeriod {
        // Wraps any int into 0..23, so -1 becomes 23 (SLEEP) and 25 becomes 1.
        val h = ((hour24 % 24) + 24) % 24 // safe hour normalization
        return when (h) {
            in 4..11 -> SmartAdhkarPeriod.MORNING
            in 12..14 -> SmartAdhkarPeriod.PRAYER
            in 15..20 -> SmartAdhkarPeriod.EVENING
            else -> SmartAdhkarPeriod.SLEEP
        }
    }

    /**
     * Derive the Quran Khatmah progress statistics from the set of completed juz,
     * counting only juz numbers 1..30.
     */
    fun calculateKhatmahStats(completedJuzSet: Set<Int>): KhatmahWidgetStats {
        val totalJuz = 30
        // Values outside 1..30 such as 0 or 31 are ignored, and a Set cannot hold duplicates.
        val completedCount = completedJuzSet.count { it in 1..30 }
        val progressFraction =
            (completedCount.toFloat() / totalJuz.toFloat()).coerceIn(0f, 1f)
        // For example, 7 juz gives 700 / 30 = 23.33, which rounds to 23%, with fraction 0.233.
        val percentageValue = (completedCount * 100f / totalJuz).roundToInt()
        return KhatmahWidgetStats(
            completedJuz = completedCount,
            totalJuz = totalJuz,
            percent = percentageValue.coerceIn(0, 100),
            fraction = progressFraction,
        )
    }

    /**
     * Filters the dhikr presets for short tasbih and istighfar presets,
     * falling back to the floating overlay presets when none match.
     */
    fun resolveTasbihPresets(): List<DhikrPreset> {
        val baseList = CuratedIslamicRepository.dhikrPresets
        // The 72 limit is on String.length, which counts UTF-16 units, including any Arabic
        // diacritic marks.
        val filtered = baseList.filter { p ->
            (p.category == DhikrCategory.TASBIH || p.category == DhikrCategory.ISTIGHFAR) &&
                p.textArabic.length <= 72
        }
        return filtered.ifEmpty { CuratedIslamicRepository.floatingOverlayDhikrPresets }
    }
}
