/*
 * Draws the body of a Quran recitation dock: a top row with a play button, a title and status area
 * and ayah-navigation and expand buttons, then a thin progress bar or an animated expanded panel.
 * Playback data comes in read-only through state, surah, config, speed and reciter, and user
 * actions go back out through callbacks without being handled here. Whether the dock is expanded
 * lives in a MutableState owned by the caller, which is read and flipped only through
 * isDockExpanded and setDockExpanded. Most parameters are passed straight through to
 * expandedDockContent.
 */
package com.example.ui.components

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.KeyboardArrowDown
import androidx.compose.material.icons.rounded.KeyboardArrowUp
import androidx.compose.material.icons.rounded.Pause
import androidx.compose.material.icons.rounded.PlayArrow
import androidx.compose.material.icons.rounded.SkipNext
import androidx.compose.material.icons.rounded.SkipPrevious
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.minimumInteractiveComponentSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.example.domain.model.AudioPlaybackStatus
import com.example.domain.model.HifzLoopConfig
import com.example.domain.model.QuranAudioDownloadState
import com.example.domain.model.RecitationState
import com.example.domain.model.Reciter
import com.example.domain.model.Surah
import com.example.ui.theme.NoorExtendedColors

// Body of the media dock: the play toggle, the ayah title and status line,
// the previous/next and expand controls, the progress bar and the expanded panel.
@Composable
private fun QuranDockContent(
    isAyahMode: Boolean,
    colors: NoorExtendedColors,
    state: RecitationState,
    onAyahSelected: (Int) -> Unit,
    ayahNumber: Int,
    onPreviousAyah: () -> Unit,
    onNextAyah: () -> Unit,
    isLoading: Boolean,
    isPlaying: Boolean,
    isExpandedState: MutableState<Boolean>,
    reciter: Reciter,
    speed: Float,
    surah: Surah,
    config: HifzLoopConfig,
    onLoopAction: (Int) -> Unit,
    onDownloadStart: () -> Unit,
    onDownloadCancel: () -> Unit,
    onRetry: () -> Unit,
    showSpeedMenu: MutableState<Boolean>,
    showReciterPicker: MutableState<Boolean>,
    onReciterSelected: (Reciter) -> Unit,
    onExpandedAction: (Int, Int, Int, Int) -> Unit,
    isLoopActive: Boolean,
    onStop: () -> Unit,
    isDownloadVisible: Boolean,
    selectedIndex: Int,
    isSaved: Boolean,
    downloadState: QuranAudioDownloadState,
    isAutoPlay: Boolean,
    onShare: () -> Unit,
    isRepeatingAll: Boolean,
    onSettings: () -> Unit,
    onClose: () -> Unit
) {
    // The 8dp spacing separates the top row, the progress bar and the expanded panel; a hidden
    // child takes no space.
    Column(
        modifier = Modifier.padding(horizontal = 14.dp, vertical = 10.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp)
    ) {
        // Only the title column has a weight, so the fixed-size buttons keep their width and the
        // title text is truncated first.
        Row(
            modifier = Modifier.fillMaxWidth(),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            // The clip comes before clickable, so the ripple and the touch area follow the circle
            // and not the square bounds. A tap sends the current ayahNumber to onAyahSelected;
            // this button never changes play or pause state itself.
            Surface(
                modifier = Modifier
                    .size(48.dp)
                    .clip(CircleShape)
                    .clickable { onAyahSelected(ayahNumber) }
                    .testTag("player_toggle_button"),
                shape = CircleShape,
                color = colors.goldPrimary
            ) {
                Box(contentAlignment = Alignment.Center) {
                    // While loading, the spinner replaces the icon completely, so isPlaying has no
                    // visible effect until loading ends.
                    if (isLoading) {
                        CircularProgressIndicator(
                            modifier = Modifier.size(20.dp),
                            color = MaterialTheme.colorScheme.onPrimary,
                            strokeWidth = 2.2.dp
                        )
                    } else {
                        // Both the icon and its accessibility label follow isPlaying, so screen
                        // readers describe the action the next tap is expected to trigger.
                        Icon(
                            imageVector = if (isPlaying) Icons.Rounded.Pause else Icons.Rounded.PlayArrow,
                            contentDescription = if (isPlaying) "إيقاف مؤقت" else "تشغيل التلاوة",
                            tint = MaterialTheme.colorScheme.onPrimary
                        )
                    }
                }
            }

            // Tapping the title area toggles the expanded panel as well
            Column(
                modifier = Modifier
                    .weight(1f)
                    .clip(RoundedCornerShape(10.dp))
                    .clickable { setDockExpanded(isExpandedState, !isDockExpanded(isExpandedState)) }
            ) {
                // The visualizer, the title and the optional badge share one line. The weighted
                // parent column limits its width.
                Row(
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.spacedBy(6.dp)
                ) {
                    // The visualizer receives the play flag and the speed, so it can follow both.
                    AudioHarmonicVisualizer(isPlaying, speed, Modifier.size(22.dp, 16.dp))
                    // In ayah mode the title counts against the surah length, for example ayah 7
                    // of a 286-ayah surah gives "آية 7 من 286". Otherwise it shows the surah name.
                    // Either text is cut to one line with an ellipsis.
                    Text(
                        text = if (isAyahMode) "آية $ayahNumber من ${surah.ayahCount}" else "تلاوة ${surah.nameArabic}",
                        color = colors.textPrimary,
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 1,
                        style = MaterialTheme.typography.labelLarge
                    )
                    // The badge appears only when the loop config is enabled. It shows the values
                    // as given, for example index 2 and repeatPerAyah 5 give "حفظ 2/5", with no
                    // clamping here.
                    if (config.enabled) {
                        LuminousPillBadge("حفظ ${config.currentRepeatIndex}/${config.repeatPerAyah}")
                    }
                }
                // The status line has two sources, and the subtitle and its color are chosen
                // separately.
                Text(
                    text = if (isAyahMode && !state.statusMessage.isNullOrBlank()) {
                        state.statusMessage
                    } else {
                        "${reciter.nameArabic} • ${formatQuranSpeedLabel(speed)}"
                    },
                    color = if (isAyahMode && state.status == AudioPlaybackStatus.ERROR) {
                        MaterialTheme.colorScheme.error
                    } else {
                        colors.emeraldAccent
                    },
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1,
                    style = MaterialTheme.typography.labelSmall
                )
            }

            // The callbacks are passed through unchanged. Any limit at the first or last ayah must
            // be enforced by the caller. minimumInteractiveComponentSize keeps the touch target at
            // the Material minimum.
            IconButton(
                onClick = onPreviousAyah,
                modifier = Modifier
                    .minimumInteractiveComponentSize()
                    .testTag("player_previous_ayah")
            ) {
                Icon(
                    imageVector = Icons.Rounded.SkipNext,
                    contentDescription = "الآية السابقة",
                    tint = colors.textPrimary
                )
            }
            IconButton(
                onClick = onNextAyah,
                modifier = Modifier
                    .minimumInteractiveComponentSize()
                    .testTag("player_next_ayah")
            ) {
                Icon(
                    imageVector = Icons.Rounded.SkipPrevious,
                    contentDescription = "الآية التالية",
                    tint = colors.textPrimary
                )
            }
            // This button and the title column flip the same caller-owned state through the same
            // helpers, so both always agree.
            IconButton(
                onClick = { setDockExpanded(isExpandedState, !isDockExpanded(isExpandedState)) },
                modifier = Modifier
                    .minimumInteractiveComponentSize()
                    .testTag("player_expand_toggle")
            ) {
                // The arrow reads the state again when drawn, so it points down while the panel is
                // open and up while it is closed.
                Icon(
                    imageVector = if (isDockExpanded(isExpandedState)) {
                        Icons.Rounded.KeyboardArrowDown
                    } else {
                        Icons.Rounded.KeyboardArrowUp
                    },
                    contentDescription = if (isDockExpanded(isExpandedState)) {
                        "طيّ أدوات المشغل"
                    } else {
                        "توسيع أدوات المشغل"
                    },
                    tint = colors.goldPrimary
                )
            }
        }

        // The thin bar appears only in ayah mode and only while collapsed, so it never shows at
        // the same time as the expanded panel.
        if (isAyahMode && !isDockExpanded(isExpandedState)) {
            // The lambda form reads the fraction when drawing. coerceIn keeps bad values in range:
            // 1.2 is drawn as full and -0.1 as empty.
            LinearProgressIndicator(
                progress = { state.progressFraction.coerceIn(0f, 1f) },
                modifier = Modifier
                    .fillMaxWidth()
                    .height(3.dp)
                    .clip(CircleShape),
                color = colors.goldPrimary,
                trackColor = colors.subtleDivider
            )
        }

        // AnimatedVisibility animates the panel in and out. Its content is composed only while
        // visible or while the exit animation runs.
        AnimatedVisibility(visible = isDockExpanded(isExpandedState)) {
            // The arguments are positional and several share a type, for example the two
            // MutableState flags and the two download callbacks. Reordering them would still
            // compile but would wire the wrong state or action, so the order must match the
            // parameter list of expandedDockContent exactly.
            expandedDockContent(
                isAyahMode,
                colors,
                state,
                onLoopAction,
                config,
                onDownloadStart,
                onDownloadCancel,
                onRetry,
                showSpeedMenu,
                showReciterPicker,
                speed,
                onReciterSelected,
                surah,
                onExpandedAction,
                isLoopActive,
                onStop,
                isDownloadVisible,
                selectedIndex,
                isSaved,
                downloadState,
                isAutoPlay,
                onShare,
                isRepeatingAll,
                onSettings,
                onClose
            )
        }
    }
}
