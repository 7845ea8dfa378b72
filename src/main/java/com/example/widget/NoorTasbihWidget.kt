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
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.sp
import androidx.glance.GlanceModifier
import androidx.glance.ImageProvider
import androidx.glance.LocalSize
import androidx.glance.action.clickable
import androidx.glance.appwidget.action.actionRunCallback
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
            dhikrTextArabic = selectedPreset.textArabic,
            currentCount = current,
            targetCount = target,
            lifetimeCount = preferences.dhikrLifetimeCount,
            progressFraction = progress,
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

/*
 * Renders the tasbih counter widget with Glance as three stacked sections: a header with a title
 * and action pills, a large tappable area with the current dhikr and its count against the target,
 * and a footer with a progress bar and the lifetime total. Every displayed value is read
 * from the NoorTasbihWidgetState passed in. Taps are never handled here; they leave as Glance
 * action callbacks or a route launch, so new counts appear only once the content is composed again
 * with fresh state. Layout density depends on the widget's current width.
 */
@Composable
private fun NoorTasbihWidgetContent(context: Context, state: NoorTasbihWidgetState) {
    // LocalSize is the size Glance is composing this content for. A widget 180dp wide takes the
    // compact branch everywhere below, while one 250dp wide gets the full layout.
    val size = LocalSize.current
    val palette = state.palette
    // Narrow widgets get a reduced layout
    val compact = size.width < 200.dp

    // The root modifier is given the "dhikr" route and an int of 11 in compact mode or 14
    // otherwise. fillMaxSize is appended so the three sections span the whole widget.
    Column(
        modifier = widgetRootModifier(context, palette, "dhikr", if (compact) 11 else 14).fillMaxSize(),
        verticalAlignment = Alignment.Vertical.Top,
        horizontalAlignment = Alignment.Horizontal.Start
    ) {
        Row(
            modifier = GlanceModifier.fillMaxWidth(),
            horizontalAlignment = Alignment.Horizontal.Start,
            verticalAlignment = Alignment.Vertical.CenterVertically
        ) {
            // defaultWeight gives the title all width left over by the pills, which keeps the
            // pills pinned at the row's end. maxLines 1 stops a long title from making the header
            // taller.
            Text(
                text = if (compact) "المسبحة" else "المسبحة الفورية",
                modifier = GlanceModifier
                    .defaultWeight()
                    .clickable(actionStartNoorRoute(context, "dhikr")),
                style = TextStyle(
                    color = palette.goldPrimary,
                    fontSize = if (compact) 12.sp else 13.sp,
                    fontWeight = FontWeight.Bold
                ),
                maxLines = 1
            )

            // In compact mode the reset pill and its 6dp spacer are both dropped, so narrow
            // widgets offer no reset, only the switch pill.
            if (!compact) {
                Text(
                    text = "تصفير",
                    modifier = GlanceModifier
                        .background(ImageProvider(palette.goldPillDrawableRes))
                        .clickable(actionRunCallback<ResetTasbihAction>())
                        .padding(horizontal = 8.dp, vertical = 3.dp),
                    style = TextStyle(
                        color = palette.goldSoft,
                        fontSize = 10.sp,
                        fontWeight = FontWeight.Medium
                    )
                )
                Spacer(modifier = GlanceModifier.width(6.dp))
            }

            // This pill is shown in both layouts, and tapping it runs NextTasbihPresetAction.
            Text(
                text = "تبديل ↻",
                modifier = GlanceModifier
                    .background(ImageProvider(palette.emeraldPillDrawableRes))
                    .clickable(actionRunCallback<NextTasbihPresetAction>())
                    .padding(horizontal = 8.dp, vertical = 3.dp),
                style = TextStyle(
                    color = palette.emeraldAccent,
                    fontSize = 10.sp,
                    fontWeight = FontWeight.Bold
                )
            )
        }

        // defaultWeight lets this middle row take all the height the header and footer leave
        // unused, so the tap target grows with the widget.
        Row(
            modifier = GlanceModifier.fillMaxWidth().defaultWeight().padding(vertical = 6.dp),
            horizontalAlignment = Alignment.Horizontal.Start,
            verticalAlignment = Alignment.Vertical.CenterVertically
        ) {
            // The whole filled area is a single clickable surface that runs IncrementTasbihAction.
            // A tap anywhere on the button background counts, not only a tap on the text.
            Column(
                modifier = GlanceModifier
                    .fillMaxSize()
                    .background(ImageProvider(palette.tasbihButtonDrawableRes))
                    .clickable(actionRunCallback<IncrementTasbihAction>())
                    .padding(horizontal = 10.dp, vertical = 6.dp),
                verticalAlignment = Alignment.Vertical.CenterVertically,
                horizontalAlignment = Alignment.Horizontal.CenterHorizontally
            ) {
                // In compact mode the dhikr text is cut to one line so it cannot push the count
                // out of the button.
                Text(
                    text = state.dhikrTextArabic,
                    style = TextStyle(
                        color = palette.textPrimary,
                        fontSize = if (compact) 12.sp else 14.sp,
                        fontWeight = FontWeight.Bold,
                        textAlign = TextAlign.Center
                    ),
                    maxLines = if (compact) 1 else 2
                )

                Spacer(modifier = GlanceModifier.height(3.dp))

                Row(
                    horizontalAlignment = Alignment.Horizontal.CenterHorizontally,
                    verticalAlignment = Alignment.Vertical.CenterVertically
                ) {
                    // The count and the target are separate Text nodes so the count can be larger
                    // and gold while the target stays muted, e.g. "12" followed by " / 33".
                    Text(
                        text = state.currentCount.toString(),
                        style = TextStyle(
                            color = palette.goldPrimary,
                            fontSize = if (compact) 20.sp else 22.sp,
                            fontWeight = FontWeight.Bold
                        )
                    )
                    Text(
                        text = " / ${state.targetCount}",
                        style = TextStyle(
                            color = palette.textMuted,
                            fontSize = if (compact) 12.sp else 13.sp,
                            fontWeight = FontWeight.Medium
                        )
                    )
                }
            }
        }

        Column(
            modifier = GlanceModifier.fillMaxWidth(),
            horizontalAlignment = Alignment.Horizontal.Start,
            verticalAlignment = Alignment.Vertical.Top
        ) {
            // progressFraction is passed through unchanged. Compact widgets draw a 4dp bar and
            // full ones a 5dp bar.
            WidgetProgressBar(
                progress = state.progressFraction,
                palette = palette,
                heightDp = if (compact) 4 else 5
            )

            Spacer(modifier = GlanceModifier.height(4.dp))

            Row(
                modifier = GlanceModifier.fillMaxWidth(),
                horizontalAlignment = Alignment.Horizontal.Start,
                verticalAlignment = Alignment.Vertical.CenterVertically
            ) {
                // The hint takes the spare width and is clipped to one line, so the lifetime total
                // on its right keeps its place.
                Text(
                    text = if (compact) "اضغط للتسبيح" else "اضغط الدائرة للتسبيح الفوري",
                    modifier = GlanceModifier.defaultWeight(),
                    style = TextStyle(color = palette.textMuted, fontSize = 10.sp),
                    maxLines = 1
                )
                Text(
                    text = "الإجمالي: ${state.lifetimeCount}",
                    style = TextStyle(
                        color = palette.emeraldAccent,
                        fontSize = 10.sp,
                        fontWeight = FontWeight.Medium
                    ),
                    maxLines = 1
                )
            }
        }
    }
}
