/*
 * Renders a compact Quran recitation player card and formats its speed and time labels. The caller
 * owns all playback state and passes it in as recitationState and speed; every button reports back
 * through a callback, and the card changes nothing itself except a local expanded flag. Tapping
 * the header row toggles that flag, which reveals buttons for changing the reciter and opening the
 * surah, plus a row of speed chips built from QuranPlaybackSpeedOptions. Labels and chip selection
 * both match speeds with the same 0.05 tolerance, so the header label and the selected chip always
 * agree.
 */
package com.example.ui.components

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.example.domain.model.AudioPlaybackStatus
import com.example.domain.model.RecitationState
import com.example.domain.model.Reciter
import com.example.domain.model.Surah
import com.example.ui.theme.LocalNoorColors
import java.util.Locale
import kotlin.math.abs

/**
 * The speed choices offered as chips, in ascending order; formatQuranSpeedLabel has a label for
 * each of them.
 */
val QuranPlaybackSpeedOptions: List<Float> = listOf(0.5f, 0.75f, 1.0f, 1.25f, 1.5f, 2.0f)

/**
 * Matches the speed against each listed value within 0.05 and returns that value's fixed label.
 * Any speed that matches none of them, such as 1.1f or 3.0f, falls through to the 1.0 label.
 */
fun formatQuranSpeedLabel(speed: Float): String = when {
    abs(speed - 0.5f) < 0.05f -> "٠.٥×"
    abs(speed - 0.75f) < 0.05f -> "٠.٧٥×"
    abs(speed - 1.25f) < 0.05f -> "١.٢٥×"
    abs(speed - 1.5f) < 0.05f -> "١.٥×"
    abs(speed - 2.0f) < 0.05f -> "٢.٠×"
    else -> "١.٠×"
}

/**
 * Formats a millisecond count as zero-padded minutes and seconds, truncating partial seconds. For
 * example, 125400 ms gives 125 s and "02:05". Minutes never roll over into hours, so 3700000 ms
 * gives "61:40".
 */
private fun formatDurationMmSs(ms: Int): String {
    // A negative input clamps to 0, so it prints "00:00".
    val totalSecs = (ms / 1000).coerceAtLeast(0)
    val m = totalSecs / 60
    val s = totalSecs % 60
    // Locale.US keeps the digits ASCII whatever the device locale is.
    return String.format(Locale.US, "%02d:%02d", m, s)
}

/**
 * مشغل وسائط مصغّر على قائمة السور
 */
@Composable
fun QuranIndexMiniMediaPlayer(
    activeSurah: Surah,
    activeReciter: Reciter,
    recitationState: RecitationState,
    speed: Float,
    onPlayOrToggle: () -> Unit,
    onStop: () -> Unit,
    onSetSpeed: (Float) -> Unit,
    onOpenReciterPicker: () -> Unit,
    onOpenSurah: () -> Unit,
    modifier: Modifier = Modifier
) {
    val colors = LocalNoorColors.current
    // Only PLAYING shows the pause icon; any other non-IDLE status counts as active but still
    // shows play.
    val isPlaying = recitationState.status == AudioPlaybackStatus.PLAYING
    // Any status other than IDLE highlights the card.
    val isActive = recitationState.status != AudioPlaybackStatus.IDLE
    // Held with remember, so the panel collapses again whenever this composable leaves
    // composition.
    var expanded by remember { mutableStateOf(false) }

    SanctuaryCard(
        modifier = modifier
            .fillMaxWidth()
            .testTag("quran_index_media_player"),
        highlighted = isActive
    ) {
        // The context is read once here and passed to the haptic helpers called from the click
        // handlers.
        val context = LocalContext.current
        // Clamping to at least 1 keeps the slider range from collapsing to 0f..0f while the
        // duration is still unknown (0). The end label then shows "00:00".
        val durationMs = recitationState.durationMs.coerceAtLeast(1)
        // Clamping keeps the slider value inside its range even if the reported position
        // overshoots the duration or is negative.
        val positionMs = recitationState.positionMs.coerceIn(0, durationMs)

        Column(Modifier.fillMaxWidth()) {
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .clickable(role = Role.Button) {
                        // The haptic fires before the toggle, so feedback comes on every tap of
                        // the header row.
                        hapticClick(context)
                        expanded = !expanded
                    },
                verticalAlignment = Alignment.CenterVertically
            ) {
                Box(
                    modifier = Modifier
                        .size(10.dp)
                        .clip(IslamicStarShape)
                        .background(colors.starGold)
                )
                Spacer(Modifier.width(10.dp))
                // The weight lets this column take the leftover width, so long surah or reciter
                // names ellipsize instead of pushing out the speed label and the buttons.
                Column(Modifier.weight(1f)) {
                    Text(
                        "الحفظ الصوتي · ${activeSurah.name}",
                        style = MaterialTheme.typography.labelMedium,
                        color = colors.surfaceInk,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis
                    )
                    Text(
                        activeReciter.nameAr,
                        style = MaterialTheme.typography.labelSmall,
                        color = colors.surfaceInkSecondary,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis
                    )
                }
                Text(
                    formatQuranSpeedLabel(speed),
                    style = MaterialTheme.typography.labelSmall,
                    color = colors.sanctuaryBrass,
                    modifier = Modifier.padding(end = 6.dp)
                )
                BasmaPlayPauseButton(
                    isPlaying = isPlaying,
                    onClick = {
                        hapticPopLight(context)
                        onPlayOrToggle()
                    },
                    size = 36.dp
                )
                // Stop calls onStop directly, with no haptic, unlike play and the chips.
                IconButton(onClick = onStop) {
                    Icon(Icons.Default.Close, null, tint = colors.surfaceInkSecondary)
                }
            }

            // The slider shows progress only; its empty change handler means it moves only when
            // recitationState is updated.
            StyledSlider(
                modifier = Modifier.fillMaxWidth(),
                value = positionMs.toFloat(),
                onValueChange = {},
                valueRange = 0f..durationMs.toFloat(),
                activeColor = colors.sanctuaryBrass
            )
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween
            ) {
                Text(
                    formatDurationMmSs(positionMs),
                    style = MaterialTheme.typography.labelSmall,
                    color = colors.surfaceInkSecondary
                )
                Text(
                    formatDurationMmSs(durationMs),
                    style = MaterialTheme.typography.labelSmall,
                    color = colors.surfaceInkSecondary
                )
            }

            // The reciter, surah and speed controls are composed only while the panel is expanded.
            AnimatedVisibility(visible = expanded) {
                Column(Modifier.padding(top = 8.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    Row(horizontalArrangement = Arrangement.spacedBy(6.dp), verticalAlignment = Alignment.CenterVertically) {
                        OutlinedButton(onClick = onOpenReciterPicker) {
                            Text("تغيير القارئ", maxLines = 1, overflow = TextOverflow.Ellipsis)
                        }
                        OutlinedButton(onClick = onOpenSurah) {
                            Text("فتح السورة", maxLines = 1, overflow = TextOverflow.Ellipsis)
                        }
                    }
                    Text(
                        "السرعة",
                        style = MaterialTheme.typography.labelSmall,
                        color = colors.surfaceInkSecondary,
                        maxLines = 1
                    )
                    // Horizontal scrolling lets all six chips stay reachable on narrow screens.
                    Row(
                        modifier = Modifier.horizontalScroll(rememberScrollState()),
                        horizontalArrangement = Arrangement.spacedBy(6.dp),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        // A chip counts as selected under the same 0.05 tolerance as the label, so
                        // a speed off the list selects no chip while the header still shows the
                        // 1.0 label.
                        QuranPlaybackSpeedOptions.forEach { value ->
                            FilterChip(
                                selected = abs(speed - value) < 0.05f,
                                onClick = {
                                    hapticClick(context)
                                    onSetSpeed(value)
                                },
                                label = { Text(formatQuranSpeedLabel(value), maxLines = 1) }
                            )
                        }
                    }
                }
            }
        }
    }
}
