/*
 * Builds a home-screen Glance widget showing the next prayer and its countdown, the Hijri date,
 * the lunar phase, the qibla direction and a dhikr that changes with the hour. provideGlance loads
 * settings once and derives the palette and prayer schedule from them. It computes a Hijri
 * snapshot, picks a dhikr category from the current hour, and packs everything into a
 * NoorPrayerWidgetState. Only then does provideContent render, so the content shows values taken
 * when the session started.
 */
package com.example.widget

import android.content.Context
import androidx.compose.ui.unit.DpSize
import androidx.compose.ui.unit.dp
import androidx.glance.GlanceId
import androidx.glance.GlanceTheme
import androidx.glance.appwidget.GlanceAppWidget
import androidx.glance.appwidget.SizeMode
import androidx.glance.appwidget.provideContent
import com.example.data.local.CuratedIslamicRepository
import com.example.domain.engine.HijriLunarEngine

class NoorHomeWidget : GlanceAppWidget() {

    companion object {
        private val SIZE_COMPACT = DpSize(120.dp, 110.dp)
        private val SIZE_MEDIUM = DpSize(230.dp, 110.dp)
        private val SIZE_LARGE = DpSize(230.dp, 200.dp)
    }

    /**
     * With Responsive mode, Glance composes the content once for each of these three sizes, and
     * the host shows the version that best fits the widget's current bounds.
     */
    override val sizeMode: SizeMode = SizeMode.Responsive(setOf(SIZE_COMPACT, SIZE_MEDIUM, SIZE_LARGE))

    override suspend fun provideGlance(context: Context, id: GlanceId) {
        val settings = loadSafePreferences(context)
        val palette = createWidgetPalette(settings.lightingMode)
        val schedule = computeWidgetPrayerSchedule(settings)
        val hijri = HijriLunarEngine.computeSnapshot()
        
        // Get hour of day for smart rotating athkar
        val hourOfDay = java.util.Calendar.getInstance().get(java.util.Calendar.HOUR_OF_DAY)
        val athkarContext = NoorWidgetHelpers.resolveSmartAdhkarPeriod(hourOfDay)
        val categoryPresets = CuratedIslamicRepository.dhikrPresetsForCategory(athkarContext.category)
        val rotatingDhikr = if (categoryPresets.isNotEmpty()) {
            // Taking the hour modulo the list size cycles through the category's presets hourly:
            // at hour 14 with 4 presets, index 2 is shown.
            categoryPresets[hourOfDay % categoryPresets.size]
        } else {
            // first() needs the full preset list to be non-empty.
            CuratedIslamicRepository.dhikrPresets.first()
        }

        // If there is no next prayer, the Fajr label and "--:--" are shown, and only obligatory
        // prayers go into the five-prayer list.
        val state = NoorPrayerWidgetState(
            cityNameArabic = schedule.city.nameArabic,
            hijriDateArabic = schedule.hijriDateArabic,
            lunarPhaseArabic = hijri.phaseKind.labelArabic + " • " + hijri.illuminationPercent + "٪",
            qiblaTextArabic = "القبلة " + NoorWidgetHelpers.formatQiblaCardinalArabic(schedule.qiblaBearingDegrees),
            nextPrayerNameArabic = schedule.nextPrayer?.key?.nameArabic ?: "الفجر",
            nextPrayerTimeArabic = schedule.nextPrayer?.formattedTime ?: "--:--",
            countdownText = schedule.countdownText,
            intervalProgress = schedule.intervalProgress,
            fivePrayers = schedule.entries.filter { it.key.isObligatory },
            rotatingDhikrArabic = rotatingDhikr.textArabic,
            dhikrRoute = athkarContext.targetRoute,
            palette = palette
        )

        provideContent {
            GlanceTheme {
                NoorPrayerWidgetContent(
                    context = context,
                    state = state
                )
            }
        }
    }
}
