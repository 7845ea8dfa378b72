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
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.sp
import androidx.glance.GlanceModifier
import androidx.glance.ImageProvider
import androidx.glance.LocalSize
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

/*
 * Renders the Quran home-screen widget with Glance, picking one of two layouts from the width read
 * through LocalSize. Both layouts draw only from one NoorQuranWidgetState and its palette: a
 * header, a card with the last-read surah and ayah excerpt, then a progress bar fed by the khatmah
 * fraction. Weighted spacers spread these three bands over the free height. The wider layout adds
 * a brand header, a continue pill, the revelation type and the bookmarked count.
 */
// Quran widget showing khatmah progress and the last-read ayah, with a compact
// layout for narrow sizes and a fuller one otherwise.
@Composable
private fun NoorQuranWidgetContent(context: Context, state: NoorQuranWidgetState) {
    // LocalSize.current is the size Glance is composing for, so the layout picked below follows
    // the widget's size at composition time.
    val size = LocalSize.current
    val palette = state.palette

    // Both branches hand this same destination to widgetRootModifier; only the padding argument
    // differs, 12 in the compact branch and 14 in the wide one.
    val rootDestination = "quran_resume"

    // The cut is strict: a widget 180dp wide takes this compact branch, while one exactly 200dp
    // wide falls to the else branch.
    if (size.width < 200.dp) {
        // SMALL LAYOUT (< 200dp)
        Column(
            modifier = widgetRootModifier(context, palette, rootDestination, 12).fillMaxSize(),
            verticalAlignment = Alignment.Vertical.Top
        ) {
            Row(modifier = GlanceModifier.fillMaxWidth(), verticalAlignment = Alignment.Vertical.CenterVertically) {
                Text(
                    text = "المصحف",
                    style = TextStyle(color = palette.goldPrimary, fontSize = 12.sp, fontWeight = FontWeight.Bold)
                )
                // The weighted spacer soaks up the leftover row width, pushing the juz badge to
                // the far end of the row from the title.
                Spacer(modifier = GlanceModifier.defaultWeight())
                // Shows completedJuz against a fixed total, on the gold pill background with small
                // padding so it reads as a badge.
                Text(
                    text = "${state.khatmah.completedJuz}/٣٠",
                    modifier = GlanceModifier
                        .background(ImageProvider(palette.goldPillDrawableRes))
                        .padding(6.dp, 2.dp),
                    style = TextStyle(color = palette.goldSoft, fontSize = 10.sp, fontWeight = FontWeight.Medium)
                )
            }

            // This spacer and the one after the card split the free height equally, so the card
            // sits midway between the header row and the progress bar.
            Spacer(modifier = GlanceModifier.defaultWeight())

            Column(
                modifier = GlanceModifier
                    .fillMaxWidth()
                    .background(ImageProvider(palette.cardDrawableRes))
                    .padding(10.dp, 8.dp)
            ) {
                Text(
                    text = state.surahNameArabic,
                    style = TextStyle(color = palette.textPrimary, fontSize = 14.sp, fontWeight = FontWeight.Bold),
                    maxLines = 1
                )
                // Both numbers are inserted into the text as they stand, and maxLines = 1 keeps
                // the line from wrapping in the narrow card.
                Text(
                    text = "الآية ${state.ayahNumber} من ${state.ayahCount}",
                    style = TextStyle(color = palette.emeraldAccent, fontSize = 10.sp, fontWeight = FontWeight.Medium),
                    maxLines = 1
                )
                Spacer(modifier = GlanceModifier.height(3.dp))
                // The excerpt sits between the two escaped characters; here it is cut to one line,
                // while the wide layout allows two.
                Text(
                    text = "\uFD3F${state.ayahExcerpt}\uFD3E",
                    style = TextStyle(color = palette.textMuted, fontSize = 11.sp),
                    maxLines = 1
                )
            }

            Spacer(modifier = GlanceModifier.defaultWeight())

            // Compact Progress Bar
            WidgetProgressBar(
                progress = state.khatmah.fraction,
                palette = palette,
                heightDp = 4
            )
        }
    } else {
        // MEDIUM LAYOUT (>= 200dp)
        Column(
            modifier = widgetRootModifier(context, palette, rootDestination, 14).fillMaxSize(),
            verticalAlignment = Alignment.Vertical.Top
        ) {
            // Header row
            WidgetBrandHeader(
                title = "المصحف والختمة",
                badgeText = "الختمة ${state.khatmah.completedJuz} / ٣٠ جزء (${state.khatmah.percent}٪)",
                palette = palette
            )
            
            // With the spacer at 139, this centres the ayah card vertically between the brand
            // header and the bottom stats block.
            Spacer(modifier = GlanceModifier.defaultWeight())

            // Middle Section: Last Ayah Card
            Column(
                modifier = GlanceModifier
                    .fillMaxWidth()
                    .background(ImageProvider(palette.cardDrawableRes))
                    .padding(12.dp, 9.dp)
            ) {
                Row(modifier = GlanceModifier.fillMaxWidth(), verticalAlignment = Alignment.Vertical.CenterVertically) {
                    // defaultWeight gives the title only the width left after the 8dp gap and the
                    // pill, so a long surah name is clipped to one line instead of squeezing the
                    // pill out.
                    Text(
                        text = "${state.surahNameArabic} • الآية ${state.ayahNumber}",
                        modifier = GlanceModifier.defaultWeight(),
                        style = TextStyle(color = palette.textPrimary, fontSize = 14.sp, fontWeight = FontWeight.Bold),
                        maxLines = 1
                    )
                    Spacer(modifier = GlanceModifier.width(8.dp))
                    Text(
                        text = "متابعة ←",
                        modifier = GlanceModifier
                            .background(ImageProvider(palette.emeraldPillDrawableRes))
                            .padding(8.dp, 3.dp),
                        style = TextStyle(color = palette.emeraldAccent, fontSize = 10.sp, fontWeight = FontWeight.Bold)
                    )
                }
                Spacer(modifier = GlanceModifier.height(4.dp))
                // Muted gold and two lines here, against one muted line in the compact card, since
                // the wider widget has room for more of the excerpt.
                Text(
                    text = "\uFD3F${state.ayahExcerpt}\uFD3E",
                    style = TextStyle(color = palette.goldSoft, fontSize = 12.sp, textAlign = TextAlign.Start),
                    maxLines = 2
                )
            }

            Spacer(modifier = GlanceModifier.defaultWeight())

            // Bottom Section: Progress and stats
            Column(modifier = GlanceModifier.fillMaxWidth()) {
                // Uses the same khatmah fraction as the compact bar, drawn 1dp thicker (5 against
                // 4).
                WidgetProgressBar(
                    progress = state.khatmah.fraction,
                    palette = palette,
                    heightDp = 5
                )
                Spacer(modifier = GlanceModifier.height(5.dp))
                Row(modifier = GlanceModifier.fillMaxWidth(), verticalAlignment = Alignment.Vertical.CenterVertically) {
                    Text(
                        text = "${state.revelationTypeArabic} • ${state.ayahCount} آية",
                        style = TextStyle(color = palette.textMuted, fontSize = 10.sp),
                        maxLines = 1
                    )
                    // Pushes the bookmarked count to the far end, opposite the revelation type and
                    // ayah count.
                    Spacer(modifier = GlanceModifier.defaultWeight())
                    Text(
                        text = "${state.bookmarkedCount} آية محفوظة",
                        style = TextStyle(color = palette.emeraldAccent, fontSize = 10.sp, fontWeight = FontWeight.Medium),
                        maxLines = 1
                    )
                }
            }
        }
    }
}
