/*
 * Shows one dhikr in a home-screen widget, chosen by the current hour. provideGlance reads
 * preferences for the palette, maps the hour to a period, takes that period's presets (or all
 * presets), picks one by a stored offset, and passes text, target, source, position label and
 * palette as one state to the composable content.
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
import java.util.Calendar

class NoorAdhkarWidget : GlanceAppWidget() {

    companion object {
        private val SIZE_COMPACT = DpSize(120.dp, 110.dp)
        private val SIZE_WIDE = DpSize(230.dp, 110.dp)
    }

    /**
     * Glance lays out the content for both sizes, so it can adapt between compact and wide.
     */
    override val sizeMode: SizeMode = SizeMode.Responsive(
        setOf(SIZE_COMPACT, SIZE_WIDE)
    )

    override suspend fun provideGlance(context: Context, id: GlanceId) {
        val prefs = loadSafePreferences(context)
        val palette = createWidgetPalette(prefs.lightingMode)
        val calendar = Calendar.getInstance()
        val hour = calendar.get(Calendar.HOUR_OF_DAY)
        // HOUR_OF_DAY is local time on a 0–23 clock.
        val period = NoorWidgetHelpers.resolveSmartAdhkarPeriod(hour)

        // Fall back to the full preset list when the period's category has no entries
        val relevantPresets = CuratedIslamicRepository.dhikrPresetsForCategory(period.category)
        val pool = relevantPresets.ifEmpty { CuratedIslamicRepository.dhikrPresets }
        val offset = NoorWidgetPreferencesStore.getAdhkarOffset(context)
        // The modulo wraps the stored offset around the pool, e.g. offset 7 with 5 presets gives
        // index 2 and label "3/5".
        val index = offset % pool.size
        val dhikr = pool[index]

        val widgetState = NoorAdhkarWidgetState(
            period = period,
            textArabic = dhikr.textArabic,
            targetCount = dhikr.defaultTarget,
            sourceArabic = dhikr.sourceArabic,
            indexLabel = "${index + 1}/${pool.size}",
            palette = palette
        )

        provideContent {
            GlanceTheme {
                NoorAdhkarWidgetContent(context, widgetState)
            }
        }
    }
}
