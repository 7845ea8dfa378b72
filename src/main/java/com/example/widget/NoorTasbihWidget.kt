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

/**
 * Builds a snapshot of saved tasbih settings into a state object and renders it at both declared
 * sizes.
 */
class NoorTasbihWidget : GlanceAppWidget() {
    /**
     * In responsive mode the content is composed once for each size in the set, here compact and
     * wide.
     */
    override val sizeMode = SizeMode.Responsive(setOf(SIZE_COMPACT, SIZE_WIDE))

    override suspend fun provideGlance(context: Context, id: GlanceId) {
        val preferences = loadSafePreferences(context)
        val palette = createWidgetPalette(preferences.lightingMode)
        val presets = NoorWidgetHelpers.resolveTasbihPresets()
        // The saved id is looked up in the repository's presets; when nothing matches, the first
        // resolved preset is used.
        val selectedPreset = CuratedIslamicRepository.dhikrPresets.firstOrNull { it.id == preferences.selectedDhikrId } ?: presets.first()
        // Clamping to at least 1 keeps the division below from dividing by zero.
        val target = preferences.dhikrTargetCount.coerceAtLeast(1)
        val current = preferences.dhikrCurrentCount.coerceAtLeast(0)
        // For example, 50 of 33 gives about 1.52, which is clamped to 1.
        val progress = (current.toFloat() / target).coerceIn(0f, 1f)

        val fallbackState = NoorTasbihWidgetState(
            presetArabic = selectedPreset.textArabic,
            currentCount = current,
            targetCount = target,
            lifetimeCount = preferences.dhikrLifetimeCount,
            progress = progress,
            palette = palette
        )

        // The content reads only the state captured above, so each update shows one snapshot of
        // preferences.
        provideContent {
            GlanceTheme {
                NoorTasbihWidgetContent(context, fallbackState)
            }
        }
    }

    companion object {
        private val SIZE_COMPACT = DpSize(120.dp, 110.dp)
        private val SIZE_WIDE = DpSize(230.dp, 110.dp)
    }
}
