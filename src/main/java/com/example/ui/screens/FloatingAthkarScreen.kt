/*
 * Settings of the floating athkar overlay: start or stop a live test, opacity, font size, display
 * duration, repeat interval and haptics, then a grid of the catalogue's overlay styles. Every value
 * comes from the caller's overlay settings and every change goes back through the callbacks; the
 * sliders keep only their in-drag position here and report the value when the drag ends.
 */
package com.example.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.rounded.ArrowBack
import androidx.compose.material.icons.rounded.PlayArrow
import androidx.compose.material.icons.rounded.Stop
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Slider
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.example.data.local.AthkarOverlayStylesCatalog
import com.example.domain.model.OverlayCustomizationSettings
import com.example.ui.components.ArabicSectionHeader
import com.example.ui.components.SanctuaryCard
import com.example.ui.theme.LocalNoorColors
import kotlin.math.roundToInt

/**
 * With showHeader false (inside the dhikr hub) the status-bar padding and the title row are left
 * out. onBack, when given, adds a back button to the title row.
 */
@Composable
fun FloatingAthkarScreen(
    overlaySettings: OverlayCustomizationSettings,
    onSelectStyle: (Int) -> Unit,
    onSetOpacity: (Float) -> Unit,
    onSetFontSize: (Float) -> Unit,
    onSetDuration: (Int) -> Unit,
    onSetRepeatInterval: (Int) -> Unit,
    onSetHaptic: (Boolean) -> Unit,
    onLaunchLiveOverlay: () -> Unit,
    onStopLiveOverlay: () -> Unit,
    onBack: (() -> Unit)? = null,
    showHeader: Boolean = true
) {
    // Colours come from the composition local, so they follow whichever Noor colour provider wraps
    // this screen.
    val colors = LocalNoorColors.current
    // The style list is read from the catalogue object rather than passed in. The same list feeds
    // both the count in the heading and the grid items.
    val styles = AthkarOverlayStylesCatalog.allStyles
    // TopCenter alignment centres the grid horizontally once the screen is wider than the grid's
    // 760 dp cap.
    Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.TopCenter) {
        // Adaptive columns are at least 150 dp wide. At the 760 dp cap, 40 dp of side padding
        // leaves 720 dp, and (720 + 10) / (150 + 10) rounds down to 4 columns. The 112 dp bottom
        // padding leaves empty space after the last row of styles.
        LazyVerticalGrid(
            columns = GridCells.Adaptive(minSize = 150.dp),
            modifier = Modifier
                .widthIn(max = 760.dp)
                .fillMaxSize()
                .then(if (showHeader) Modifier.statusBarsPadding() else Modifier),
            contentPadding = PaddingValues(start = 20.dp, top = if (showHeader) 16.dp else 4.dp, end = 20.dp, bottom = 112.dp),
            horizontalArrangement = Arrangement.spacedBy(10.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp)
        ) {
            if (showHeader) {
                // A span of maxLineSpan makes this item take the whole row, whatever the column
                // count. The control card and the style heading use the same span.
                item(span = { GridItemSpan(maxLineSpan) }) {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        if (onBack != null) {
                            IconButton(onClick = onBack, modifier = Modifier.testTag("floating_athkar_back_button")) {
                                Icon(Icons.AutoMirrored.Rounded.ArrowBack, contentDescription = "العودة", tint = colors.goldPrimary)
                            }
                        }
                        ArabicSectionHeader(
                            title = "الجزيرة العائمة للأذكار",
                            subtitle = "اختر نمط الجزيرة واضبط ظهورها فوق التطبيقات"
                        )
                    }
                }
            }

            // The card's selected state mirrors isOverlayActive, so the card is highlighted while
            // the overlay runs.
            item(span = { GridItemSpan(maxLineSpan) }) {
                SanctuaryCard(modifier = Modifier.fillMaxWidth(), selected = overlaySettings.isOverlayActive) {
                    // Every part of the button switches on this one flag. When it is active, a tap
                    // calls onStopLiveOverlay, the tag is "overlay_stop_button" and the container
                    // is emerald. Tapping does not flip the flag here; it changes only when the
                    // caller passes new settings.
                    val active = overlaySettings.isOverlayActive
                    Button(
                        onClick = if (active) onStopLiveOverlay else onLaunchLiveOverlay,
                        modifier = Modifier.fillMaxWidth().testTag(if (active) "overlay_stop_button" else "overlay_start_button"),
                        colors = ButtonDefaults.buttonColors(
                            containerColor = if (active) colors.emeraldAccent else colors.goldPrimary,
                            contentColor = colors.onGoldAction
                        )
                    ) {
                        Icon(if (active) Icons.Rounded.Stop else Icons.Rounded.PlayArrow, contentDescription = null)
                        Text(if (active) "إيقاف الجزيرة العائمة" else "تشغيل تجربة حية للجزيرة")
                    }
                    Spacer(Modifier.height(10.dp))
                    // The label reads the stored value, not the drag position, so it only updates
                    // after a commit comes back as new settings. For example, 0.45 shows as 45%.
                    // The 0.45..1 range means opacity cannot go below 45% from this slider, and
                    // the committed float is passed on unrounded.
                    OverlaySettingSlider(
                        label = "الشفافية: ${(overlaySettings.opacity * 100).roundToInt()}%",
                        value = overlaySettings.opacity,
                        range = 0.45f..1f,
                        tag = "overlay_opacity_slider",
                        onCommit = onSetOpacity
                    )
                    // The label rounds for display, so 16.6 shows as 17. The slider has no steps,
                    // though, and onSetFontSize receives the raw fractional value anywhere in
                    // 12..22.
                    OverlaySettingSlider(
                        label = "حجم الخط: ${overlaySettings.fontSizeSp.roundToInt()}",
                        value = overlaySettings.fontSizeSp,
                        range = 12f..22f,
                        tag = "overlay_font_slider",
                        onCommit = onSetFontSize
                    )
                    // The whole-second setting becomes a float for the slider and is rounded back
                    // on commit with roundToInt. A drag to 6.4 commits 6, and 6.5 commits 7.
                    OverlaySettingSlider(
                        label = "مدة الظهور: ${overlaySettings.autoDismissSeconds} ثوانٍ",
                        value = overlaySettings.autoDismissSeconds.toFloat(),
                        range = 4f..10f,
                        tag = "overlay_duration_slider",
                        onCommit = { onSetDuration(it.roundToInt()) }
                    )
                    // This slider works the same way over 15..120 seconds, so any drag commits a
                    // whole number of seconds in that range.
                    OverlaySettingSlider(
                        label = "التكرار كل ${overlaySettings.repeatIntervalSeconds} ثانية",
                        value = overlaySettings.repeatIntervalSeconds.toFloat(),
                        range = 15f..120f,
                        tag = "overlay_repeat_slider",
                        onCommit = { onSetRepeatInterval(it.roundToInt()) }
                    )
                    // SpaceBetween pushes the label and the switch to opposite ends of the
                    // full-width row.
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.SpaceBetween,
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        Text("الاهتزاز اللمسي", color = colors.textPrimary, style = MaterialTheme.typography.labelLarge)
                        // The switch is controlled. It hands the new checked value straight to
                        // onSetHaptic and shows the stored value until the settings change.
                        Switch(
                            checked = overlaySettings.hapticEnabled,
                            onCheckedChange = onSetHaptic,
                            modifier = Modifier.testTag("overlay_haptic_switch")
                        )
                    }
                }
            }

            // The count in the heading is the catalogue size, so a catalogue of 12 styles shows
            // "(12)".
            item(span = { GridItemSpan(maxLineSpan) }) {
                Text(
                    text = "أنماط الجزيرة (${styles.size})",
                    style = MaterialTheme.typography.titleLarge,
                    color = colors.textPrimary
                )
            }

            // Items are keyed by style id, so each card keeps its identity if the list changes;
            // the ids must be unique, because lazy grids reject duplicate keys. A card is selected
            // when its id equals selectedStyleId, and a tap reports only that id.
            items(styles, key = { it.id }) { style ->
                SanctuaryCard(
                    modifier = Modifier.fillMaxWidth().testTag("overlay_style_${style.id}"),
                    onClick = { onSelectStyle(style.id) },
                    selected = style.id == overlaySettings.selectedStyleId,
                    cornerRadius = 20.dp
                ) {
                    // The title joins the id and Arabic name, as in "3. name", and turns gold on
                    // the selected card. It is cut to one line.
                    Text(
                        text = "${style.id}. ${style.nameAr}",
                        color = if (style.id == overlaySettings.selectedStyleId) colors.goldPrimary else colors.textPrimary,
                        fontWeight = FontWeight.Bold,
                        style = MaterialTheme.typography.titleSmall,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis
                    )
                    // The description is allowed two lines before it is cut with an ellipsis, so
                    // cards in the same row stay close in height.
                    Text(
                        text = style.descriptionAr,
                        color = colors.textSecondary,
                        style = MaterialTheme.typography.bodySmall,
                        maxLines = 2,
                        overflow = TextOverflow.Ellipsis
                    )
                    // Each card shows its style's category title in the emerald accent on a single
                    // line.
                    Text(
                        text = style.category.titleArabic,
                        color = colors.emeraldAccent,
                        style = MaterialTheme.typography.labelSmall,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis
                    )
                }
            }
        }
    }
}

/**
 * A labelled slider that follows the finger locally and hands the value to onCommit when the drag
 * ends; a new stored value resets the local position.
 */
@Composable
private fun OverlaySettingSlider(
    label: String,
    value: Float,
    range: ClosedFloatingPointRange<Float>,
    tag: String,
    onCommit: (Float) -> Unit
) {
    val colors = LocalNoorColors.current
    // Keying remember on value throws away the local drag state whenever a different stored value
    // arrives. If a commit leaves the stored value unchanged, the slider stays where it was
    // dropped.
    var dragValue by remember(value) { mutableFloatStateOf(value) }
    Text(label, color = colors.textPrimary, style = MaterialTheme.typography.labelLarge)
    // onValueChangeFinished reads dragValue, which holds the last onValueChange value. That gives
    // one commit per drag or tap instead of one per movement.
    Slider(
        value = dragValue,
        onValueChange = { dragValue = it },
        onValueChangeFinished = { onCommit(dragValue) },
        valueRange = range,
        modifier = Modifier.testTag(tag)
    )
}
