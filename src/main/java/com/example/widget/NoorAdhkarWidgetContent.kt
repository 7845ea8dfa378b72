/*
 * Renders the adhkar widget from a NoorAdhkarWidgetState: a header with the period's badge and the
 * dhikr's position, a card with the dhikr text, and a footer with its source and target. Tapping
 * the card runs CycleAdhkarAction, which moves to the next dhikr; any other tap opens the period's
 * adhkar route.
 */
package com.example.widget

import android.content.Context
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.dp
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
import androidx.glance.layout.padding
import androidx.glance.layout.width
import androidx.glance.text.FontWeight
import androidx.glance.text.Text
import androidx.glance.text.TextAlign
import androidx.glance.text.TextStyle

/**
 * Under 200 dp of width the widget uses the compact values for padding, font size and lines. At
 * 180 dp that means padding 12, 12 sp and 3 lines; at 240 dp it means 14, 14 sp and 4 lines.
 */
@Composable
internal fun NoorAdhkarWidgetContent(context: Context, state: NoorAdhkarWidgetState) {
    val palette = state.palette
    val compact = LocalSize.current.width < 200.dp

    // The root modifier gets the period's route for taps outside the card, plus a padding of 12 or
    // 14 depending on the widget's width.
    Column(
        modifier = widgetRootModifier(context, palette, state.period.targetRoute, if (compact) 12 else 14)
            .fillMaxSize(),
        verticalAlignment = Alignment.Vertical.Top
    ) {
        WidgetBrandHeader(
            title = state.period.badgeArabic,
            badgeText = state.indexLabel,
            palette = palette,
            useEmerald = true
        )

        // This spacer and the one below both use defaultWeight, so they split the leftover height
        // equally. That keeps the card midway between the header and the footer.
        Spacer(modifier = GlanceModifier.defaultWeight())

        // The background is set before the padding, so the card drawable also covers the 10 dp and
        // 8 dp padding around the text.
        Column(
            modifier = GlanceModifier
                .fillMaxWidth()
                .background(ImageProvider(palette.cardDrawableRes))
                .clickable(actionRunCallback<CycleAdhkarAction>())
                .padding(horizontal = 10.dp, vertical = 8.dp)
        ) {
            Text(
                text = state.textArabic,
                style = TextStyle(
                    color = palette.textPrimary,
                    fontSize = if (compact) 12.sp else 14.sp,
                    fontWeight = FontWeight.Bold,
                    textAlign = TextAlign.Start
                ),
                maxLines = if (compact) 3 else 4
            )
        }

        Spacer(modifier = GlanceModifier.defaultWeight())

        Row(modifier = GlanceModifier.fillMaxWidth(), verticalAlignment = Alignment.Vertical.CenterVertically) {
            // The weighted source takes whatever width the 6 dp spacer and the count leave free.
            // It is cut to one line, while the count keeps its natural width.
            Text(
                text = state.sourceArabic,
                modifier = GlanceModifier.defaultWeight(),
                style = TextStyle(color = palette.textMuted, fontSize = 10.sp),
                maxLines = 1
            )
            Spacer(modifier = GlanceModifier.width(6.dp))
            // The target is prefixed with a multiplication sign, so a targetCount of 33 shows as
            // "×33".
            Text(
                text = "×${state.targetCount}",
                style = TextStyle(color = palette.goldSoft, fontSize = 10.sp, fontWeight = FontWeight.Medium),
                maxLines = 1
            )
        }
    }
}
