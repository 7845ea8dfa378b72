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
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.sp
import androidx.glance.GlanceModifier
import androidx.glance.ImageProvider
import androidx.glance.LocalSize
import androidx.glance.action.clickable
import androidx.glance.appwidget.cornerRadius
import androidx.glance.background
import androidx.glance.layout.Alignment
import androidx.glance.layout.Column
import androidx.glance.layout.Row
import androidx.glance.layout.Spacer
import androidx.glance.layout.fillMaxSize
import androidx.glance.layout.fillMaxWidth
import androidx.glance.layout.height
import androidx.glance.layout.padding
import androidx.glance.layout.width
import androidx.glance.text.FontWeight
import androidx.glance.text.Text
import androidx.glance.text.TextAlign
import androidx.glance.text.TextStyle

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

/*
 * Renders a Glance app widget that shows prayer times from a NoorPrayerWidgetState, choosing a
 * layout from the size Glance reports through LocalSize. NoorPrayerWidgetContent reads the palette
 * once and passes it down, so every colour and card drawable comes from state.palette. Narrow
 * widgets go to CompactPrayerWidget, and every other size is built inline. Both layouts start from
 * widgetRootModifier with the "prayer" key, and they differ in outer padding, countdown size and
 * progress-bar height. The state must already carry display-ready Arabic strings, because
 * this code only trims some of them at the first space.
 */
/**
 * The main Noor prayer widget content, adapting to the widget's size.
 *
 * Layout selection:
 *   → width < 200dp: compact — next prayer, countdown and progress bar
 *   → otherwise: full — header, next prayer card and dhikr row;
 *     when height ≥ 185dp a progress bar and all five prayers are added
 */
@Composable
internal fun NoorPrayerWidgetContent(context: Context, state: NoorPrayerWidgetState) {
    val size = LocalSize.current
    val p = state.palette
    // Width is tested first, so a widget 180dp wide and 300dp tall still gets the compact layout
    // even though isTall is true; isTall only matters in the full layout.
    val isCompact = size.width < 200.dp
    // The boundary is inclusive: at exactly 185dp of height the progress bar and five-prayer grid
    // are shown.
    val isTall = size.height >= 185.dp

    when {
        isCompact -> CompactPrayerWidget(context, state, p)
        else -> {
            Column(
                modifier = widgetRootModifier(context, p, "prayer", paddingDp = 14)
                    .fillMaxSize(),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // The city name and Hijri date are joined with a bullet separator into one header
                // line, and the qibla text is the header's badge in this layout.
                WidgetBrandHeader(
                    title = state.cityNameArabic + " • " + state.hijriDateArabic,
                    badgeText = state.qiblaTextArabic,
                    palette = p
                )
                
                Spacer(GlanceModifier.height(8.dp))
                
                // Next Prayer Card
                Row(
                    modifier = GlanceModifier
                        .fillMaxWidth()
                        .background(ImageProvider(p.cardDrawableRes))
                        .padding(horizontal = 12.dp, vertical = 10.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // defaultWeight gives this column all the row width left over after the
                    // countdown column, so the countdown keeps its natural width at the end of the
                    // row.
                    Column(modifier = GlanceModifier.defaultWeight()) {
                        Text(
                            text = "الصلاة القادمة • ${state.nextPrayerNameArabic}",
                            style = TextStyle(color = p.textMuted, fontSize = 11.sp),
                            maxLines = 1
                        )
                        Spacer(GlanceModifier.height(2.dp))
                        Text(
                            text = state.nextPrayerTimeArabic, 
                            style = TextStyle(
                                color = p.textPrimary, 
                                fontSize = 18.sp, 
                                fontWeight = FontWeight.Bold
                            ),
                            maxLines = 1
                        )
                    }
                    Spacer(GlanceModifier.width(8.dp))
                    Column(horizontalAlignment = Alignment.End) {
                        Text(
                            text = "المتبقي", 
                            style = TextStyle(color = p.emeraldAccent, fontSize = 10.sp, fontWeight = FontWeight.Medium)
                        )
                        Spacer(GlanceModifier.height(2.dp))
                        // The small (compact) countdown is used here, while the compact layout
                        // passes compact = false for the large one.
                        WidgetLiveCountdown(context, state.countdownText, p.isDark, compact = true)
                    }
                }
                
                // The extra content sits between two 8dp spacers, so the gap to the dhikr row
                // stays 8dp whether or not this block is shown.
                if (isTall) {
                    Spacer(GlanceModifier.height(8.dp))
                    WidgetProgressBar(state.intervalProgress, p, heightDp = 5)
                    Spacer(GlanceModifier.height(8.dp))
                    
                    // Inline grid of all 5 prayers
                    Row(modifier = GlanceModifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                        // A spacer goes only before boxes after the first, so five boxes get four
                        // 4dp gaps. Each box shares the width equally through defaultWeight, and
                        // an empty list leaves the row empty.
                        state.fivePrayers.forEachIndexed { index, prayer ->
                            if (index > 0) Spacer(GlanceModifier.width(4.dp))
                            // The box colour and the text colour and weight below all follow
                            // isNext; every prayer flagged as next is highlighted, not just the
                            // first one.
                            val slotModifier = GlanceModifier.defaultWeight()
                                .background(if (prayer.isNext) p.activeSlotColor else p.subtleSlotColor)
                                .cornerRadius(12.dp)
                            Column(
                                modifier = slotModifier.padding(horizontal = 4.dp, vertical = 6.dp),
                                horizontalAlignment = Alignment.CenterHorizontally
                            ) {
                                Text(
                                    text = prayer.key.nameArabic, // Using Arabic label since widget is Arabic
                                    style = TextStyle(
                                        color = if (prayer.isNext) p.goldPrimary else p.textMuted,
                                        fontSize = 10.sp,
                                        fontWeight = if (prayer.isNext) FontWeight.Bold else FontWeight.Normal,
                                        textAlign = TextAlign.Center
                                    ),
                                    maxLines = 1
                                )
                                Spacer(GlanceModifier.height(2.dp))
                                // substringBefore returns the whole string when there is no space,
                                // so "5:12 AM" becomes "5:12" while "17:12" stays unchanged.
                                Text(
                                    text = prayer.formattedTime.substringBefore(" "), // Keep only the part before the first space to save space
                                    style = TextStyle(
                                        color = if (prayer.isNext) p.textPrimary else p.textMuted,
                                        fontSize = 11.sp,
                                        fontWeight = if (prayer.isNext) FontWeight.Bold else FontWeight.Medium,
                                        textAlign = TextAlign.Center
                                    ),
                                    maxLines = 1
                                )
                            }
                        }
                    }
                }
                
                // This spacer is always present, so the dhikr row sits 8dp below either the
                // next-prayer card or the prayer grid.
                Spacer(GlanceModifier.height(8.dp))
                
                // Rotating Dhikr Card
                Row(
                    modifier = GlanceModifier
                        .fillMaxWidth()
                        .clickable(actionStartNoorRoute(context, state.dhikrRoute)),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // The weighted text with maxLines = 1 takes the leftover width and is cut to
                    // one line, so a long dhikr cannot push the lunar phase label out of the row.
                    Text(
                        text = "«${state.rotatingDhikrArabic}»",
                        modifier = GlanceModifier.defaultWeight(),
                        style = TextStyle(
                            color = p.textPrimary, 
                            fontSize = 11.sp,
                            textAlign = TextAlign.Start
                        ),
                        maxLines = 1
                    )
                    Spacer(GlanceModifier.width(8.dp))
                    Text(
                        text = state.lunarPhaseArabic, 
                        style = TextStyle(color = p.emeraldAccent, fontSize = 10.sp),
                        maxLines = 1
                    )
                }
            }
        }
    }
}

// ── Compact layout (narrow widgets) ───────────────────────────────────────────

@Composable
private fun CompactPrayerWidget(
    context: Context,
    state: NoorPrayerWidgetState,
    p: NoorWidgetPalette
) {
    // With Top alignment, the two weighted spacers at 194 and 216 split the spare height equally,
    // keeping the header at the top, the bar at the bottom and the card centred between them.
    Column(
        modifier = widgetRootModifier(context, p, "prayer", paddingDp = 12).fillMaxSize(),
        verticalAlignment = Alignment.Top
    ) {
        Row(modifier = GlanceModifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
            Text(
                text = state.cityNameArabic,
                modifier = GlanceModifier.defaultWeight(),
                style = TextStyle(color = p.textMuted, fontSize = 11.sp),
                maxLines = 1
            )
            // Only the text after the first space of the qibla string is shown, or the whole
            // string if it has no space, to fit beside the city name.
            Text(
                text = state.qiblaTextArabic.substringAfter(" "),
                style = TextStyle(color = p.emeraldAccent, fontSize = 10.sp, fontWeight = FontWeight.Medium),
                maxLines = 1
            )
        }
        Spacer(GlanceModifier.defaultWeight())
        
        // This card repeats the next-prayer card of the full layout, but stacks name, time and
        // countdown vertically instead of splitting them across a row.
        Column(
            modifier = GlanceModifier
                .fillMaxWidth()
                .background(ImageProvider(p.cardDrawableRes))
                .padding(horizontal = 10.dp, vertical = 8.dp)
        ) {
            Text(
                text = state.nextPrayerNameArabic,
                style = TextStyle(color = p.emeraldAccent, fontSize = 11.sp, fontWeight = FontWeight.Medium),
                maxLines = 1
            )
            Text(
                text = state.nextPrayerTimeArabic,
                style = TextStyle(color = p.textPrimary, fontSize = 16.sp, fontWeight = FontWeight.Bold),
                maxLines = 1
            )
            Spacer(GlanceModifier.height(2.dp))
            // The compact layout shows the countdown in its large form, since the card has no
            // separate label column.
            WidgetLiveCountdown(context, state.countdownText, p.isDark, compact = false)
        }
        
        Spacer(GlanceModifier.defaultWeight())
        // A 4dp bar is used here against 5dp in the full layout, matching the smaller width.
        WidgetProgressBar(state.intervalProgress, p, heightDp = 4)
    }
}
