/*
 * Builds a home-screen widget from stored reading preferences. It picks a palette from the
 * lighting mode, looks up the last-read surah's summary and ayah text, and falls back to fixed
 * Arabic defaults when a lookup fails or returns blank. Everything is gathered into one state
 * object before the composable content is provided.
 */
package com.example.widget

import android.content.Context
import androidx.compose.ui.unit.DpSize
import androidx.compose.ui.unit.dp
import androidx.glance.GlanceId
import androidx.glance.GlanceTheme
import androidx.glance.appwidget.GlanceAppWidget
import androidx.glance.appwidget.provideContent
import androidx.glance.appwidget.SizeMode
import com.example.data.local.QuranTextRepository

class NoorQuranWidget : GlanceAppWidget() {

    /**
     * The content is laid out for both listed sizes, and the host shows whichever one fits the
     * widget's current bounds.
     */
    override val sizeMode: SizeMode = SizeMode.Responsive(
        setOf(SIZE_COMPACT, SIZE_WIDE),
    )

    override suspend fun provideGlance(context: Context, id: GlanceId) {
        val prefs = loadSafePreferences(context)
        val palette = createWidgetPalette(prefs.lightingMode)
        val repository = QuranTextRepository(context)
        // Any exception from loading the summaries or indexing them by the stored surah id becomes
        // null, so the defaults apply.
        val summary = runCatching {
            repository.loadSurahSummaries()[prefs.lastReadSurahId]
        }.getOrNull()
        // With no summary the count falls back to 7, so a stored ayah of 12 is clamped to 7 below.
        val ayahCount = summary?.ayahCount ?: 7
        // Keep the stored ayah inside the surah's range before loading its text.
        val ayahNumber = prefs.lastReadAyahNumber.coerceIn(1, ayahCount)
        // The clamped number is used here, not the stored one, and failure also leaves the default
        // excerpt in place.
        val ayahExcerpt = runCatching {
            repository.loadAyahExcerpt(
                prefs.lastReadSurahId,
                ayahNumber,
            )
        }.getOrNull()

        val state = NoorQuranWidgetState(
            surahNameArabic = summary?.nameArabic ?: "سورة الفاتحة",
            revelationTypeArabic = summary?.revelationTypeArabic ?: "مكية",
            ayahNumber = ayahNumber,
            ayahCount = ayahCount,
            ayahExcerpt = ayahExcerpt?.takeIf { it.isNotBlank() } ?: "بِسْمِ اللَّهِ الرَّحْمَٰنِ الرَّحِيمِ",
            khatmah = NoorWidgetHelpers.calculateKhatmahStats(prefs.completedKhatmahJuz),
            bookmarkedCount = prefs.bookmarkedAyahKeys.size,
            palette = palette,
        )

        provideContent {
            GlanceTheme {
                NoorQuranWidgetContent(context = context, state = state)
            }
        }
    }

    companion object {
        private val SIZE_COMPACT = DpSize(120.dp, 110.dp)
        private val SIZE_WIDE = DpSize(230.dp, 110.dp)
    }
}
