/*
 * Renders the body of the Quran player dock as one vertical column. While playback is active it
 * shows a seek bar with elapsed and total times, and it always shows a row of controls, two
 * collapsible panels for speed and hifz looping, and an offline download section. The function
 * holds no state of its own: values come in as parameters, and every user action goes out through
 * a lambda supplied by the caller. The two MutableState flags speedPanel and hifzPanel are shared
 * with the caller, and the toggle chips keep them mutually exclusive when one is opened. Hifz
 * range values are clamped to the surah's ayah count before they are shown or passed to the hifz
 * helpers.
 */
package com.example.ui.components

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.AutoStories
import androidx.compose.material.icons.rounded.CloudDone
import androidx.compose.material.icons.rounded.CloudDownload
import androidx.compose.material.icons.rounded.RecordVoiceOver
import androidx.compose.material.icons.rounded.Repeat
import androidx.compose.material.icons.rounded.RepeatOne
import androidx.compose.material.icons.rounded.Speed
import androidx.compose.material.icons.rounded.Stop
import androidx.compose.material.icons.rounded.Visibility
import androidx.compose.material.icons.rounded.VisibilityOff
import androidx.compose.material3.FilterChip
import androidx.compose.material3.FilterChipDefaults
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Slider
import androidx.compose.material3.SliderDefaults
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.minimumInteractiveComponentSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.example.domain.model.HifzLoopConfig
import com.example.domain.model.QuranAudioDownloadState
import com.example.domain.model.RecitationRepeatMode
import com.example.domain.model.RecitationState
import com.example.domain.model.Surah
import com.example.ui.theme.NoorExtendedColors

/**
 * Preset playback multipliers shown as chips in the speed panel, in ascending order. A chip is
 * highlighted only when playbackSpeed equals its value exactly, so a speed outside this list, such
 * as 1.1f, leaves every chip unselected while the toggle label still shows it.
 */
private val QuranPlaybackSpeedOptions = listOf(0.5f, 0.75f, 1f, 1.25f, 1.5f, 2f)

// Body of the interactive media player dock: seek bar, speed and hifz panels, and offline download controls.
@Composable
private fun AnimatedVisibilityScope.quranDockContent(
    active: Boolean,
    colors: NoorExtendedColors,
    recitation: RecitationState,
    onSeekTo: (Float) -> Unit,
    hifzLoop: HifzLoopConfig,
    onOpenReciter: () -> Unit,
    onCycleRepeat: () -> Unit,
    onStop: () -> Unit,
    speedPanel: MutableState<Boolean>,
    hifzPanel: MutableState<Boolean>,
    playbackSpeed: Float,
    onSetPlaybackSpeed: (Float) -> Unit,
    surah: Surah,
    onUpdateHifzLoop: (Boolean, Int, Int, Int) -> Unit,
    hideAyahsForTest: Boolean,
    onToggleHideAyahs: () -> Unit,
    isSurahDownloading: Boolean,
    surahDownloadedAyahs: Int,
    showDownloadStatus: Boolean,
    downloadState: QuranAudioDownloadState,
    hasPendingDownloads: Boolean,
    onCancelDownload: () -> Unit,
    isSurahDownloaded: Boolean,
    onDeleteDownload: () -> Unit,
    onStartDownload: () -> Unit,
) {
    Column(
        verticalArrangement = Arrangement.spacedBy(10.dp),
    ) {
            // The seek slider and time labels exist only while a recitation is active. When it is
            // inactive, the column starts directly with the control row.
            if (active) {
                Column {
                    // The slider uses its default 0..1 range, so onSeekTo receives a fraction of
                    // the track rather than milliseconds, and it fires on every drag movement.
                    // progressFraction is clamped first, so a stray value such as -0.1 or 1.02 is
                    // displayed as 0 or 1.
                    Slider(
                        value = recitation.progressFraction.coerceIn(0f, 1f),
                        onValueChange = onSeekTo,
                        modifier = Modifier
                            .fillMaxWidth()
                            .height(24.dp)
                            .testTag("player_seek_slider"),
                        colors = SliderDefaults.colors(
                            thumbColor = colors.goldPrimary,
                            activeTrackColor = colors.goldPrimary,
                            inactiveTrackColor = colors.subtleDivider,
                        ),
                    )
                    // Elapsed position sits at the start and total duration at the end, both taken
                    // in milliseconds and passed through formatDurationMmSs.
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.SpaceBetween,
                    ) {
                        Text(
                            text = formatDurationMmSs(recitation.positionMs),
                            color = colors.textSecondary,
                            style = MaterialTheme.typography.labelSmall,
                        )
                        Text(
                            text = formatDurationMmSs(recitation.durationMs),
                            color = colors.textSecondary,
                            style = MaterialTheme.typography.labelSmall,
                        )
                    }
                }
            }

            // SpaceBetween spreads the two chip toggles and three icon buttons across the full
            // width. minimumInteractiveComponentSize keeps each one at least touch-target size.
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // The speed toggle's background turns translucent gold only while the speed panel
                // is open. Its label shows the current playbackSpeed through
                // formatQuranSpeedLabel, even when that value is not one of the presets.
                Surface(
                    modifier = Modifier
                        .minimumInteractiveComponentSize()
                        .clip(CircleShape)
                        .clickable {
                            // Flips the speed panel. When this tap opens it, the hifz panel is
                            // closed so the two never expand together. When this tap closes it,
                            // the hifz flag is left untouched.
                            speedPanel.value = !speedPanel.value
                            if (speedPanel.value) hifzPanel.value = false
                        }
                        .testTag("player_speed_toggle"),
                    shape = CircleShape,
                    color = if (speedPanel.value) colors.goldPrimary.copy(alpha = 0.2f) else colors.subtleDivider,
                ) {
                    Row(
                        modifier = Modifier.padding(horizontal = 10.dp, vertical = 7.dp),
                        verticalAlignment = Alignment.CenterVertically,
                        horizontalArrangement = Arrangement.spacedBy(4.dp),
                    ) {
                        Icon(
                            imageVector = Icons.Rounded.Speed,
                            contentDescription = "سرعة التلاوة",
                            modifier = Modifier.size(16.dp),
                            tint = colors.goldPrimary,
                        )
                        Text(
                            text = formatQuranSpeedLabel(playbackSpeed),
                            color = colors.goldPrimary,
                            fontWeight = FontWeight.Bold,
                            style = MaterialTheme.typography.labelSmall,
                        )
                    }
                }
                // The hifz toggle mirrors the speed chip. Its emerald tint also stays on whenever
                // looping is enabled with the panel closed, so an active loop is still visible in
                // the collapsed dock.
                Surface(
                    modifier = Modifier
                        .minimumInteractiveComponentSize()
                        .clip(CircleShape)
                        .clickable {
                            // Same exclusive toggle as the speed chip, with the roles of the two
                            // flags swapped: opening hifz closes speed.
                            hifzPanel.value = !hifzPanel.value
                            if (hifzPanel.value) speedPanel.value = false
                        }
                        .testTag("player_hifz_toggle"),
                    shape = CircleShape,
                    color = if (hifzLoop.enabled || hifzPanel.value) {
                        colors.emeraldAccent.copy(alpha = 0.2f)
                    } else {
                        colors.subtleDivider
                    },
                ) {
                    Row(
                        modifier = Modifier.padding(horizontal = 10.dp, vertical = 7.dp),
                        verticalAlignment = Alignment.CenterVertically,
                        horizontalArrangement = Arrangement.spacedBy(4.dp),
                    ) {
                        Icon(
                            imageVector = Icons.Rounded.AutoStories,
                            contentDescription = "حلقة الحفظ",
                            modifier = Modifier.size(16.dp),
                            tint = colors.emeraldAccent,
                        )
                        // While looping, the label shows progress within the current ayah's
                        // repeats after the prefix. For example, currentRepeatIndex 2 and
                        // repeatPerAyah 5 give 2/5. Otherwise a fixed title is shown.
                        Text(
                            text = if (hifzLoop.enabled) {
                                "حفظ ${hifzLoop.currentRepeatIndex}/${hifzLoop.repeatPerAyah}"
                            } else {
                                "حلقة الحفظ"
                            },
                            color = colors.emeraldAccent,
                            fontWeight = FontWeight.Bold,
                            style = MaterialTheme.typography.labelSmall,
                        )
                    }
                }
                // Reciter selection is handed entirely to onOpenReciter, and the button stays
                // enabled whether or not playback is active.
                IconButton(
                    onClick = onOpenReciter,
                    modifier = Modifier
                        .minimumInteractiveComponentSize()
                        .testTag("player_reciter_button"),
                ) {
                    Icon(
                        imageVector = Icons.Rounded.RecordVoiceOver,
                        contentDescription = "اختيار القارئ",
                        tint = colors.goldPrimary,
                    )
                }
                // The repeat button only asks the caller to cycle the mode. The icon and tint are
                // derived again from recitation.repeatMode on the next recomposition.
                IconButton(
                    onClick = onCycleRepeat,
                    modifier = Modifier
                        .minimumInteractiveComponentSize()
                        .testTag("player_repeat_button"),
                ) {
                    // REPEAT_AYAH gets the single-repeat icon and every other mode gets the
                    // general repeat icon. The tint separates NONE (secondary text colour) from
                    // any repeating mode (emerald), and the accessibility text comes from the
                    // mode's labelArabic.
                    Icon(
                        imageVector = if (recitation.repeatMode == RecitationRepeatMode.REPEAT_AYAH) {
                            Icons.Rounded.RepeatOne
                        } else {
                            Icons.Rounded.Repeat
                        },
                        contentDescription = recitation.repeatMode.labelArabic,
                        tint = if (recitation.repeatMode == RecitationRepeatMode.NONE) {
                            colors.textSecondary
                        } else {
                            colors.emeraldAccent
                        },
                    )
                }
                // Stop is disabled while no recitation is active, so onStop can only be invoked
                // during playback. Its icon fades to the secondary colour at 40% alpha to match
                // the disabled state.
                IconButton(
                    onClick = onStop,
                    modifier = Modifier
                        .minimumInteractiveComponentSize()
                        .testTag("player_stop_button"),
                    enabled = active,
                ) {
                    Icon(
                        imageVector = Icons.Rounded.Stop,
                        contentDescription = "إيقاف التلاوة",
                        tint = if (active) colors.textPrimary else colors.textSecondary.copy(alpha = 0.4f),
                    )
                }
            }

            // The speed panel shows one chip per preset, centred in a lazy row. Tapping a chip
            // reports the value through onSetPlaybackSpeed but leaves the panel open, so the
            // highlight moves only once the caller feeds the new playbackSpeed back in.
            AnimatedVisibility(visible = speedPanel.value) {
                LazyRow(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(6.dp, Alignment.CenterHorizontally),
                ) {
                    items(QuranPlaybackSpeedOptions) { speed ->
                        val isSelected = speed == playbackSpeed
                        Surface(
                            modifier = Modifier
                                .clip(CircleShape)
                                .clickable { onSetPlaybackSpeed(speed) },
                            shape = CircleShape,
                            color = if (isSelected) {
                                colors.goldPrimary.copy(alpha = 0.25f)
                            } else {
                                colors.subtleDivider
                            },
                        ) {
                            Text(
                                text = formatQuranSpeedLabel(speed),
                                modifier = Modifier.padding(horizontal = 10.dp, vertical = 4.dp),
                                color = if (isSelected) colors.goldPrimary else colors.textSecondary,
                                fontWeight = FontWeight.Bold,
                                style = MaterialTheme.typography.labelSmall,
                            )
                        }
                    }
                }
            }

            // The loop range is clamped here, before any use, so both the displayed range and
            // every callback receive ayah numbers inside the surah.
            AnimatedVisibility(visible = hifzPanel.value) {
                // Start is forced into 1..ayahCount and end into start..ayahCount, so end is never
                // before start. With 7 ayahs, startAyah 0 and endAyah 10 become 1 and 7, and
                // startAyah 9 with endAyah 3 becomes 7 and 7. coerceIn throws on an empty range,
                // so surah.ayahCount must be at least 1 while this panel is composed.
                val start = hifzLoop.startAyah.coerceIn(1, surah.ayahCount)
                val end = hifzLoop.endAyah.coerceIn(start, surah.ayahCount)
                Column(
                    modifier = Modifier.fillMaxWidth(),
                    verticalArrangement = Arrangement.spacedBy(6.dp),
                ) {
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.SpaceBetween,
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        // The enable chip passes the clamped start and end, not the raw hifzLoop
                        // values, to applyHifzEnable, along with the current config and the update
                        // callback.
                        FilterChip(
                            selected = hifzLoop.enabled,
                            onClick = { applyHifzEnable(onUpdateHifzLoop, hifzLoop, start, end) },
                            label = {
                                Text(
                                    text = if (hifzLoop.enabled) "تكرار الحفظ مفعّل" else "تفعيل حلقة الحفظ",
                                    style = MaterialTheme.typography.labelMedium,
                                )
                            },
                            modifier = Modifier.testTag("hifz_enable_chip"),
                            colors = FilterChipDefaults.filterChipColors(
                                selectedContainerColor = colors.emeraldAccent.copy(alpha = 0.22f),
                                selectedLabelColor = colors.emeraldAccent,
                            ),
                        )
                        // This chip only forwards the toggle to onToggleHideAyahs. Its label and
                        // eye icon follow hideAyahsForTest, showing the closed-eye icon while
                        // ayahs are hidden.
                        FilterChip(
                            selected = hideAyahsForTest,
                            onClick = onToggleHideAyahs,
                            label = {
                                Text(
                                    text = if (hideAyahsForTest) "إظهار الآيات" else "اختبار الحفظ",
                                    style = MaterialTheme.typography.labelMedium,
                                )
                            },
                            modifier = Modifier.testTag("hifz_hide_words_chip"),
                            leadingIcon = {
                                Icon(
                                    imageVector = if (hideAyahsForTest) {
                                        Icons.Rounded.VisibilityOff
                                    } else {
                                        Icons.Rounded.Visibility
                                    },
                                    contentDescription = null,
                                    modifier = Modifier.size(15.dp),
                                )
                            },
                            colors = FilterChipDefaults.filterChipColors(
                                selectedContainerColor = colors.goldPrimary.copy(alpha = 0.22f),
                                selectedLabelColor = colors.goldPrimary,
                            ),
                        )
                    }
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.SpaceBetween,
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        Row(
                            verticalAlignment = Alignment.CenterVertically,
                            horizontalArrangement = Arrangement.spacedBy(6.dp),
                        ) {
                            // The range text shows the clamped values, so an out-of-range config
                            // appears as the range that is actually sent to the helpers.
                            Text(
                                text = "النطاق: $start ← $end",
                                color = colors.textSecondary,
                                style = MaterialTheme.typography.labelSmall,
                            )
                            Surface(
                                modifier = Modifier
                                    .clip(CircleShape)
                                    .clickable {
                                        // Hands the clamped end and start, the surah, the update
                                        // callback and the current config to
                                        // expandHifzRangeUntilEnd. The argument order differs from
                                        // the other hifz helpers, so it must track that function's
                                        // own parameter list.
                                        expandHifzRangeUntilEnd(end, surah, start, onUpdateHifzLoop, hifzLoop)
                                    }
                                    .testTag("hifz_expand_range"),
                                shape = CircleShape,
                                color = colors.subtleDivider,
                            ) {
                                Text(
                                    text = "تمديد+",
                                    modifier = Modifier.padding(horizontal = 8.dp, vertical = 4.dp),
                                    color = colors.goldPrimary,
                                    style = MaterialTheme.typography.labelSmall,
                                )
                            }
                        }
                        Row(
                            horizontalArrangement = Arrangement.spacedBy(4.dp),
                        ) {
                            // Fixed repeat-per-ayah choices. A chip is highlighted when
                            // repeatPerAyah equals its number, so any other configured count
                            // highlights none. Each test tag embeds the number, for example
                            // hifz_repeat_5.
                            listOf(1, 3, 5, 10).forEach { times ->
                                Surface(
                                    modifier = Modifier
                                        .clip(CircleShape)
                                        .clickable {
                                            // Passes the clamped range and the chosen count to
                                            // applyHifzRepeat. Unlike the enable chip, no current
                                            // config is passed from here.
                                            applyHifzRepeat(onUpdateHifzLoop, start, end, times)
                                        }
                                        .testTag("hifz_repeat_$times"),
                                    shape = CircleShape,
                                    color = if (hifzLoop.repeatPerAyah == times) {
                                        colors.goldPrimary.copy(alpha = 0.25f)
                                    } else {
                                        colors.subtleDivider
                                    },
                                ) {
                                    Text(
                                        text = "$times×",
                                        modifier = Modifier.padding(horizontal = 8.dp, vertical = 4.dp),
                                        color = if (hifzLoop.repeatPerAyah == times) {
                                            colors.goldPrimary
                                        } else {
                                            colors.textSecondary
                                        },
                                        fontWeight = FontWeight.Bold,
                                        style = MaterialTheme.typography.labelSmall,
                                    )
                                }
                            }
                        }
                    }
                }
            }

            // Separates the playback controls from the offline download section below, which is
            // shown whether or not playback is active.
            HorizontalDivider(color = colors.subtleDivider)

            Column(
                modifier = Modifier.fillMaxWidth(),
                verticalArrangement = Arrangement.spacedBy(4.dp),
            ) {
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // weight(1f) gives the icon and texts only the width left after the action
                    // button, so long labels cannot push the button off the row.
                    Row(
                        verticalAlignment = Alignment.CenterVertically,
                        horizontalArrangement = Arrangement.spacedBy(8.dp),
                        modifier = Modifier.weight(1f),
                    ) {
                        // Shows the cloud-done icon in emerald once the whole surah is stored, and
                        // the download icon in gold otherwise.
                        Icon(
                            imageVector = if (isSurahDownloaded) Icons.Rounded.CloudDone else Icons.Rounded.CloudDownload,
                            contentDescription = null,
                            modifier = Modifier.size(18.dp),
                            tint = if (isSurahDownloaded) colors.emeraldAccent else colors.goldPrimary,
                        )
                        Column {
                            Text(
                                text = "حفظ التلاوة دون إنترنت",
                                color = colors.textPrimary,
                                style = MaterialTheme.typography.labelLarge,
                            )
                            // A pending download takes precedence over the count. Otherwise the
                            // text reads downloaded ayahs over ayahCount, for example 4 / 7.
                            Text(
                                text = if (hasPendingDownloads) {
                                    "هناك تنزيل آخر قيد التنفيذ"
                                } else {
                                    "$surahDownloadedAyahs / ${surah.ayahCount} آية محفوظة"
                                },
                                color = colors.textSecondary,
                                style = MaterialTheme.typography.labelSmall,
                            )
                        }
                    }
                    // The action is chosen by priority: any running or pending download is
                    // cancelled first, then a fully downloaded surah is deleted, and otherwise a
                    // download starts. A partly downloaded surah, such as 4 of 7 ayahs, falls
                    // through to onStartDownload.
                    TextButton(
                        onClick = if (isSurahDownloading || hasPendingDownloads) {
                            onCancelDownload
                        } else if (isSurahDownloaded) {
                            onDeleteDownload
                        } else {
                            onStartDownload
                        },
                        modifier = Modifier.testTag("surah_offline_download_button"),
                    ) {
                        // The label follows the same priority as onClick, with one extra case: a
                        // partial download shows the resume label while still calling
                        // onStartDownload. Keep both chains in the same order, or the label and
                        // the action will disagree.
                        Text(
                            text = when {
                                isSurahDownloading || hasPendingDownloads -> "إلغاء التنزيل"
                                isSurahDownloaded -> "حذف"
                                surahDownloadedAyahs > 0 -> "استكمال التنزيل"
                                else -> "تنزيل السورة"
                            },
                        )
                    }
                }
                // The bar appears during a download or whenever any ayahs are stored, including
                // when the surah is complete.
                if (isSurahDownloading || surahDownloadedAyahs > 0) {
                    // Progress is read through the lambda. It follows
                    // downloadState.progressFraction only during a download or while
                    // showDownloadStatus is set, and otherwise draws empty. For example, 4 of 7
                    // ayahs stored with no active status shows a visible but empty track.
                    LinearProgressIndicator(
                        progress = {
                            if (isSurahDownloading || showDownloadStatus) {
                                downloadState.progressFraction
                            } else {
                                0f
                            }
                        },
                        modifier = Modifier
                            .fillMaxWidth()
                            .height(4.dp)
                            .clip(CircleShape),
                        color = colors.emeraldAccent,
                        trackColor = colors.subtleDivider,
                    )
                }
                // The error line needs both showDownloadStatus and a message that is not blank. A
                // null, empty or whitespace-only errorMessage shows nothing.
                if (showDownloadStatus && !downloadState.errorMessage.isNullOrBlank()) {
                    Text(
                        text = downloadState.errorMessage.orEmpty(),
                        color = MaterialTheme.colorScheme.error,
                        style = MaterialTheme.typography.labelSmall,
                    )
                }
            }
    }
}
