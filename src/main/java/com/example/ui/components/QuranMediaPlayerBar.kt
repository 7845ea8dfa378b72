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

import android.content.Context
import androidx.compose.foundation.shape.GenericShape
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import com.example.domain.engine.SmartHapticEngine
import kotlin.math.cos
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.rounded.AutoStories
import androidx.compose.material.icons.rounded.CloudDone
import androidx.compose.material.icons.rounded.CloudDownload
import androidx.compose.material.icons.rounded.KeyboardArrowDown
import androidx.compose.material.icons.rounded.KeyboardArrowUp
import androidx.compose.material.icons.rounded.Pause
import androidx.compose.material.icons.rounded.PlayArrow
import androidx.compose.material.icons.rounded.RecordVoiceOver
import androidx.compose.material.icons.rounded.Repeat
import androidx.compose.material.icons.rounded.RepeatOne
import androidx.compose.material.icons.rounded.SkipNext
import androidx.compose.material.icons.rounded.SkipPrevious
import androidx.compose.material.icons.rounded.Speed
import androidx.compose.material.icons.rounded.Stop
import androidx.compose.material.icons.rounded.Visibility
import androidx.compose.material.icons.rounded.VisibilityOff
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.FilterChip
import androidx.compose.material3.FilterChipDefaults
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Slider
import androidx.compose.material3.SliderDefaults
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.minimumInteractiveComponentSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.example.domain.model.AudioPlaybackStatus
import com.example.domain.model.HifzLoopConfig
import com.example.domain.model.QuranAudioDownloadState
import com.example.domain.model.RecitationRepeatMode
import com.example.domain.model.RecitationState
import com.example.domain.model.Reciter
import com.example.domain.model.Surah
import com.example.ui.theme.LocalNoorColors
import com.example.ui.theme.NoorExtendedColors
import java.util.Locale
import kotlin.math.PI
import kotlin.math.abs
import kotlin.math.sin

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
        selected = isActive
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
                        .background(colors.goldPrimary)
                )
                Spacer(Modifier.width(10.dp))
                // The weight lets this column take the leftover width, so long surah or reciter
                // names ellipsize instead of pushing out the speed label and the buttons.
                Column(Modifier.weight(1f)) {
                    Text(
                        "الحفظ الصوتي · ${activeSurah.nameArabic}",
                        style = MaterialTheme.typography.labelMedium,
                        color = colors.textPrimary,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis
                    )
                    Text(
                        activeReciter.nameArabic,
                        style = MaterialTheme.typography.labelSmall,
                        color = colors.textSecondary,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis
                    )
                }
                Text(
                    formatQuranSpeedLabel(speed),
                    style = MaterialTheme.typography.labelSmall,
                    color = colors.goldPrimary,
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
                    Icon(Icons.Default.Close, null, tint = colors.textSecondary)
                }
            }

            // The slider shows progress only; its empty change handler means it moves only when
            // recitationState is updated.
            StyledSlider(
                modifier = Modifier.fillMaxWidth(),
                value = positionMs.toFloat(),
                onValueChange = {},
                valueRange = 0f..durationMs.toFloat(),
                activeColor = colors.goldPrimary
            )
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween
            ) {
                Text(
                    formatDurationMmSs(positionMs),
                    style = MaterialTheme.typography.labelSmall,
                    color = colors.textSecondary
                )
                Text(
                    formatDurationMmSs(durationMs),
                    style = MaterialTheme.typography.labelSmall,
                    color = colors.textSecondary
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
                        color = colors.textSecondary,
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

/*
 * Renders the body of a compact Quran recitation player inside a column. The top is a controls row
 * with a play/pause button, a tappable title block, a speed toggle, a reciter button and an
 * optional stop button. Below it is an animated row of speed choices. Playback, surah and reciter
 * data arrive as parameters, and every tap goes out through a callback, so the composable holds no
 * playback logic of its own. The only state it changes is the caller-owned speedMenuOpen: the
 * speed toggle flips it, and it both tints the toggle and shows or hides the options row.
 */

// Card content of the mini player: the controls row and the collapsible row of speed options.
@Composable
private fun ColumnScope.QuranIndexMiniMediaPlayerContent(
    colors: NoorExtendedColors,
    surah: Surah,
    reciter: Reciter,
    isSessionActive: Boolean,
    state: RecitationState,
    isPlaying: Boolean,
    speedMenuOpen: MutableState<Boolean>,
    speed: Float,
    onPlayPauseClick: () -> Unit,
    onSurahClick: () -> Unit,
    onReciterClick: () -> Unit,
    onStopClick: () -> Unit,
    onSpeedSelected: (Float) -> Unit,
) {
    // The title column takes weight 1f, so it gets all leftover width. The buttons keep their
    // sizes, and long titles are cut with an ellipsis instead of pushing the buttons off the row.
    Row(
        modifier = Modifier
            .fillMaxWidth(),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        // The surface is clipped to a circle before clickable is applied, so the ripple and the
        // touch area follow the round shape rather than the square bounds.
        Surface(
            modifier = Modifier
                .size(48.dp)
                .clip(CircleShape)
                .clickable(onClick = onPlayPauseClick)
                .testTag("index_player_play_pause"),
            shape = CircleShape,
            color = colors.goldPrimary,
        ) {
            Box(contentAlignment = Alignment.Center) {
                // While the status is LOADING, a spinner replaces the icon whatever isPlaying
                // says. The surface stays clickable during loading.
                if (state.status == AudioPlaybackStatus.LOADING) {
                    CircularProgressIndicator(
                        modifier = Modifier.size(20.dp),
                        color = MaterialTheme.colorScheme.onPrimary,
                        strokeWidth = 2.dp,
                    )
                } else {
                    // The icon and its accessibility label follow isPlaying rather than
                    // state.status, so outside loading the caller alone decides whether pause or
                    // play is shown.
                    Icon(
                        imageVector = if (isPlaying) Icons.Rounded.Pause else Icons.Rounded.PlayArrow,
                        contentDescription = if (isPlaying) "إيقاف مؤقت" else "تشغيل التلاوة",
                        tint = MaterialTheme.colorScheme.onPrimary,
                    )
                }
            }
        }

        Column(
            modifier = Modifier
                .weight(1f)
                .clickable(onClick = onSurahClick),
        ) {
            // With an active session, the title pairs the surah name with the current ayah number
            // from state, for example the name followed by "آية 5". Without a session, it shows a
            // generic player label with the surah name and no ayah.
            Text(
                text = if (isSessionActive) "${surah.nameArabic} • آية ${state.ayahNumber}" else "مشغّل التلاوة • ${surah.nameArabic}",
                style = MaterialTheme.typography.titleMedium,
                color = colors.textPrimary,
                fontWeight = FontWeight.Bold,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
            Text(
                text = "${reciter.nameArabic} • ${reciter.sourceAttributionArabic}",
                style = MaterialTheme.typography.labelSmall,
                color = colors.textSecondary,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
        }

        // Remembered with no keys, so one lambda is reused across recompositions. It flips the
        // value by reading and writing speedMenuOpen itself rather than a captured Boolean, so
        // each tap toggles the current value.
        val toggleSpeedMenu = remember {
            { speedMenuOpen.value = !speedMenuOpen.value }
        }
        // The speed toggle shows the current speed label. While the options row is open, its
        // background switches to goldPrimary at 20% alpha.
        Surface(
            modifier = Modifier
                .minimumInteractiveComponentSize()
                .clip(CircleShape)
                .clickable(onClick = toggleSpeedMenu)
                .testTag("index_player_speed_toggle"),
            shape = CircleShape,
            color = if (speedMenuOpen.value) colors.goldPrimary.copy(alpha = 0.2f) else colors.subtleDivider,
        ) {
            Row(
                modifier = Modifier.padding(horizontal = 10.dp, vertical = 7.dp),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(4.dp),
            ) {
                Icon(
                    imageVector = Icons.Rounded.Speed,
                    contentDescription = "سرعة التلاوة",
                    modifier = Modifier.size(15.dp),
                    tint = colors.goldPrimary,
                )
                Text(
                    text = formatQuranSpeedLabel(speed),
                    color = colors.goldPrimary,
                    fontWeight = FontWeight.Bold,
                    style = MaterialTheme.typography.labelMedium,
                )
            }
        }

        // The reciter button is shown whether or not a session is active.
        IconButton(
            onClick = onReciterClick,
            modifier = Modifier
                .minimumInteractiveComponentSize()
                .testTag("index_player_reciter_button"),
        ) {
            Icon(
                imageVector = Icons.Rounded.RecordVoiceOver,
                contentDescription = "اختيار القارئ",
                tint = colors.emeraldAccent,
            )
        }

        // The stop button only appears while a session is active, so the row has one fewer item
        // when idle.
        if (isSessionActive) {
            IconButton(
                onClick = onStopClick,
                modifier = Modifier
                    .minimumInteractiveComponentSize()
                    .testTag("index_player_stop_button"),
            ) {
                Icon(
                    imageVector = Icons.Rounded.Stop,
                    contentDescription = "إيقاف التلاوة",
                    tint = colors.textSecondary,
                )
            }
        }
    }

    // The options row expands and collapses with AnimatedVisibility's default transition whenever
    // speedMenuOpen flips. It sits below the controls row because both are children of the
    // surrounding column.
    AnimatedVisibility(visible = speedMenuOpen.value) {
        // The row content is remembered with speed, onSpeedSelected and colors as keys. A new
        // speed rebuilds the lambda, so the highlighted chip moves. A new callback instance on
        // each recomposition would also rebuild it every time.
        val speedOptionsContent = remember<LazyListScope.() -> Unit>(speed, onSpeedSelected, colors) {
            {
                // One chip per option. A tap only reports the option through onSpeedSelected; it
                // neither closes the menu nor changes the highlight locally. The highlight moves
                // only when the caller passes the new speed back in.
                items(QuranPlaybackSpeedOptions) { optionSpeed ->
                    Surface(
                        modifier = Modifier
                            .clip(RoundedCornerShape(12.dp))
                            .clickable { onSpeedSelected(optionSpeed) }
                            .testTag("index_player_speed_${formatQuranSpeedLabel(optionSpeed).replace(".", "_").replace("x", "")}"),
                        shape = RoundedCornerShape(12.dp),
                        color = if (speed == optionSpeed) colors.goldPrimary else colors.subtleDivider,
                        contentColor = if (speed == optionSpeed) colors.skyTop else colors.textSecondary,
                    ) {
                        Text(
                            text = formatQuranSpeedLabel(optionSpeed),
                            modifier = Modifier.padding(horizontal = 10.dp, vertical = 6.dp),
                            fontWeight = FontWeight.Bold,
                            style = MaterialTheme.typography.labelSmall,
                        )
                    }
                }
            }
        }
        // A LazyRow, so the chips scroll sideways if all six do not fit the width. They are spaced
        // 6dp apart and sit 10dp below the controls row.
        LazyRow(
            modifier = Modifier
                .fillMaxWidth()
                .padding(top = 10.dp),
            horizontalArrangement = Arrangement.spacedBy(6.dp),
            content = speedOptionsContent,
        )
    }
}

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
                        // values, to dockLoopToggle, along with the current config and the update
                        // callback.
                        FilterChip(
                            selected = hifzLoop.enabled,
                            onClick = { dockLoopToggle(hifzLoop, start, end, onUpdateHifzLoop) },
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
                                        // dockAdvanceLoop. The argument order differs from
                                        // the other hifz helpers, so it must track that function's
                                        // own parameter list.
                                        dockAdvanceLoop(end, surah, start, onUpdateHifzLoop, hifzLoop)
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
                                            // dockLoopEnabled. Unlike the enable chip, no current
                                            // config is passed from here.
                                            dockLoopEnabled(start, end, times, onUpdateHifzLoop)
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

/*
 * Builds the collapsible audio player dock for one surah from recitation and download state
 * supplied by the caller. Playback flags count only when the shared recitation state refers to
 * this surah, and download flags only when the download record matches both this surah and the
 * active reciter. Three remembered UI flags, the derived values and all callbacks are handed to
 * the body composable inside a bordered Surface.
 */
/**
 * Advanced audio player dock: playback, reciter, speed, repeat, Hifz loop,
 * word hiding and surah audio download controls on a glass surface.
 */
@Composable
fun QuranInteractiveMediaPlayerDock(
    surah: Surah,
    activeReciter: Reciter,
    recitationState: RecitationState,
    playbackSpeed: Float,
    hideWords: Boolean,
    onToggleHideWordsForHifzTest: () -> Unit,
    onUpdateHifzLoop: (Boolean, Int?, Int?, Int) -> Unit,
    onPlayOrToggleAyah: (Int) -> Unit,
    onPlayNextAyah: () -> Unit,
    onPlayPreviousAyah: () -> Unit,
    onSeek: (Float) -> Unit,
    onSetSpeed: (Float) -> Unit,
    onCycleRepeatMode: () -> Unit,
    onStop: () -> Unit,
    onOpenReciterPicker: () -> Unit,
    audioDownloadState: QuranAudioDownloadState,
    onDownloadSurahAudio: () -> Unit,
    onCancelSurahAudioDownload: () -> Unit,
    onDeleteSurahAudio: () -> Unit,
    modifier: Modifier = Modifier
) {
    val colors = LocalNoorColors.current

    // Remembered state keeps expansion and menu visibility across recompositions but resets when
    // the dock leaves composition; the dock and both menus start closed.
    val isExpanded = remember { mutableStateOf(false) }
    val showSpeedMenu = remember { mutableStateOf(false) }
    val showHifzSettings = remember { mutableStateOf(false) }

    val hifzLoop = recitationState.hifzLoop

    // Dynamic state calculation
    val isPlayerActive =
            recitationState.surahId == surah.id &&
                    recitationState.status != AudioPlaybackStatus.IDLE
    // When the recitation belongs to another surah (state surahId 2 while this dock shows surah
    // 1), the dock falls back to ayah 1 and reports neither playing nor loading, even if the
    // status is PLAYING.
    val ayahNumber = if (isPlayerActive) recitationState.ayahNumber else 1
    val isPlaying =
            isPlayerActive && recitationState.status == AudioPlaybackStatus.PLAYING
    val isLoading =
            isPlayerActive && recitationState.status == AudioPlaybackStatus.LOADING

    // Download status calculation
    val currentDownloadId = audioDownloadState.surahId
    // True whenever the download record names this surah and reciter, whether that download is
    // running, complete or stopped; the same surah under a different reciter does not match.
    val isDownloadingThis =
            currentDownloadId == surah.id && 
            audioDownloadState.reciterId == activeReciter.id
    // Progress from a record for another surah or reciter is ignored, so the count reads 0.
    val downloadedCount =
            if (isDownloadingThis) audioDownloadState.downloadedAyahs else 0
    val isActivelyDownloadingThis =
            isDownloadingThis && audioDownloadState.isDownloading
    // Set while any download runs that is not this surah and reciter pair, including this same
    // surah for another reciter.
    val isDownloadingOther =
            audioDownloadState.isDownloading && !isDownloadingThis
    val isFullyDownloaded =
            isDownloadingThis && audioDownloadState.isComplete

    // The gold outline at 65% alpha marks playback of this surah or an enabled Hifz loop, so an
    // enabled loop highlights the dock even while playback is idle.
    val borderColor = if (isPlayerActive || hifzLoop.enabled) {
        colors.goldPrimary.copy(alpha = 0.65f)
    } else {
        colors.glassBorder
    }

    Surface(
            modifier =
                    modifier.fillMaxWidth()
                            .testTag("advanced_audio_player_dock"),
            shape = RoundedCornerShape(24.dp),
            color = colors.glassSurface,
            shadowElevation = 10.dp,
            border = BorderStroke(1.1.dp, borderColor)
    ) {
        // The state holders themselves are passed rather than their current values, so the body
        // can both read and change them.
        QuranDockContent(
                isPlayerActive,
                colors,
                recitationState,
                onPlayOrToggleAyah,
                ayahNumber,
                onPlayPreviousAyah,
                onPlayNextAyah,
                isLoading,
                isPlaying,
                isExpanded,
                activeReciter,
                playbackSpeed,
                surah,
                hifzLoop,
                onSeek,
                onOpenReciterPicker,
                onCycleRepeatMode,
                onStop,
                showSpeedMenu,
                showHifzSettings,
                onSetSpeed,
                onUpdateHifzLoop,
                hideWords,
                onToggleHideWordsForHifzTest,
                isActivelyDownloadingThis,
                downloadedCount,
                isDownloadingThis,
                audioDownloadState,
                isDownloadingOther,
                onCancelSurahAudioDownload,
                isFullyDownloaded,
                onDeleteSurahAudio,
                onDownloadSurahAudio
        )
    }
}

/*
 * Draws the body of a Quran recitation dock: a top row with a play button, a title and status area
 * and ayah-navigation and expand buttons, then a thin progress bar or an animated expanded panel.
 * Playback data comes in read-only through recitationState, surah, hifzLoop, playbackSpeed and
 * reciter, and user actions go back out through callbacks without being handled here. Whether the
 * dock is expanded lives in a MutableState owned by the caller, which is read and flipped only
 * through isDockExpanded and setDockExpanded. Most parameters are passed straight through to
 * quranDockContent.
 */
// Body of the media dock: the play toggle, the ayah title and status line,
// the previous/next and expand controls, the progress bar and the expanded panel.
@Composable
private fun QuranDockContent(
    isPlayerActive: Boolean,
    colors: NoorExtendedColors,
    recitationState: RecitationState,
    onPlayOrToggleAyah: (Int) -> Unit,
    ayahNumber: Int,
    onPreviousAyah: () -> Unit,
    onNextAyah: () -> Unit,
    isLoading: Boolean,
    isPlaying: Boolean,
    isExpandedState: MutableState<Boolean>,
    reciter: Reciter,
    playbackSpeed: Float,
    surah: Surah,
    hifzLoop: HifzLoopConfig,
    onSeek: (Float) -> Unit,
    onOpenReciterPicker: () -> Unit,
    onCycleRepeatMode: () -> Unit,
    onStop: () -> Unit,
    showSpeedMenu: MutableState<Boolean>,
    showHifzSettings: MutableState<Boolean>,
    onSetSpeed: (Float) -> Unit,
    onUpdateHifzLoop: (Boolean, Int, Int, Int) -> Unit,
    hideWords: Boolean,
    onToggleHideWordsForHifzTest: () -> Unit,
    isActivelyDownloadingThis: Boolean,
    downloadedCount: Int,
    isDownloadingThis: Boolean,
    downloadState: QuranAudioDownloadState,
    isDownloadingOther: Boolean,
    onCancelSurahAudioDownload: () -> Unit,
    isFullyDownloaded: Boolean,
    onDeleteSurahAudio: () -> Unit,
    onDownloadSurahAudio: () -> Unit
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
            // and not the square bounds. A tap sends the current ayahNumber to onPlayOrToggleAyah;
            // this button never changes play or pause state itself.
            Surface(
                modifier = Modifier
                    .size(48.dp)
                    .clip(CircleShape)
                    .clickable { onPlayOrToggleAyah(ayahNumber) }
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
                    AudioHarmonicVisualizer(isPlaying, playbackSpeed, Modifier.size(22.dp, 16.dp))
                    // While the player is active the title counts against the surah length, for
                    // example ayah 7 of a 286-ayah surah gives "آية 7 من 286". Otherwise it shows
                    // the surah name.
                    // Either text is cut to one line with an ellipsis.
                    Text(
                        text = if (isPlayerActive) "آية $ayahNumber من ${surah.ayahCount}" else "تلاوة ${surah.nameArabic}",
                        color = colors.textPrimary,
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 1,
                        style = MaterialTheme.typography.labelLarge
                    )
                    // The badge appears only when the loop config is enabled. It shows the values
                    // as given, for example index 2 and repeatPerAyah 5 give "حفظ 2/5", with no
                    // clamping here.
                    if (hifzLoop.enabled) {
                        LuminousPillBadge("حفظ ${hifzLoop.currentRepeatIndex}/${hifzLoop.repeatPerAyah}")
                    }
                }
                // The status line has two sources, and the subtitle and its color are chosen
                // separately.
                Text(
                    text = if (isPlayerActive && !recitationState.statusMessage.isNullOrBlank()) {
                        recitationState.statusMessage
                    } else {
                        "${reciter.nameArabic} • ${formatQuranSpeedLabel(playbackSpeed)}"
                    },
                    color = if (isPlayerActive && recitationState.status == AudioPlaybackStatus.ERROR) {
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

        // The thin bar appears only while the player is active and only while collapsed, so it
        // never shows at the same time as the expanded panel.
        if (isPlayerActive && !isDockExpanded(isExpandedState)) {
            // The lambda form reads the fraction when drawing. coerceIn keeps bad values in range:
            // 1.2 is drawn as full and -0.1 as empty.
            LinearProgressIndicator(
                progress = { recitationState.progressFraction.coerceIn(0f, 1f) },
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
            // parameter list of quranDockContent exactly.
            quranDockContent(
                isPlayerActive,
                colors,
                recitationState,
                onSeek,
                hifzLoop,
                onOpenReciterPicker,
                onCycleRepeatMode,
                onStop,
                showSpeedMenu,
                showHifzSettings,
                playbackSpeed,
                onSetSpeed,
                surah,
                onUpdateHifzLoop,
                hideWords,
                onToggleHideWordsForHifzTest,
                isActivelyDownloadingThis,
                downloadedCount,
                isDownloadingThis,
                downloadState,
                isDownloadingOther,
                onCancelSurahAudioDownload,
                isFullyDownloaded,
                onDeleteSurahAudio,
                onDownloadSurahAudio
            )
        }
    }
}

/*
 * Provides a player dock's loop-control helpers and its audio bar visualizer. The three helpers
 * never change state themselves; each reports a loop as (enabled, from, to, repeat) through the
 * caller's callback. The visualizer animates a phase from 0 to 2π only while active and redraws
 * five centered bars from it.
 */
// Flips the loop on or off while keeping the current range and repeat count.
private fun dockLoopToggle(
    config: HifzLoopConfig,
    from: Int,
    to: Int,
    onLoop: (Boolean, Int, Int, Int) -> Unit,
) {
    if (config.enabled) {
        // Both branches keep the config's repeatPerAyah, so only the enabled flag flips.
        onLoop(false, from, to, config.repeatPerAyah)
    } else {
        onLoop(true, from, to, config.repeatPerAyah)
    }
}

// Extends the loop end by one ayah while the surah has more ayahs left.
private fun dockAdvanceLoop(
    current: Int,
    surah: Surah,
    start: Int,
    onLoop: (Boolean, Int, Int, Int) -> Unit,
    config: HifzLoopConfig,
) {
    // With a 7-ayah surah, current 3 gives end 4, while current 7 wraps the end back to start,
    // leaving a one-ayah range; the enabled flag passes through unchanged.
    val nextEnd = if (current < surah.ayahCount) current + 1 else start
    onLoop(config.enabled, start, nextEnd, config.repeatPerAyah)
}

private fun dockLoopEnabled(
    from: Int,
    to: Int,
    repeat: Int,
    onLoop: (Boolean, Int, Int, Int) -> Unit,
) {
    // Unlike the toggle, this always enables and uses the caller's repeat count instead of the
    // config's.
    onLoop(true, from, to, repeat)
}

@Composable
private fun AudioHarmonicVisualizer(
    isActive: Boolean,
    speed: Float,
    modifier: Modifier = Modifier,
) {
    val colors = LocalNoorColors.current
    // The transition exists only while active, so an inactive bar set draws a fixed phase of 0.
    val wavePhase = if (isActive) {
        val infinite = rememberInfiniteTransition(label = "quran_audio_wave")
        // Speed is clamped to 0.5..2, so one cycle lasts 2400 ms down to 600 ms; speed 1.5 gives
        // 800 ms.
        val phase by infinite.animateFloat(
            initialValue = 0f,
            targetValue = (PI * 2).toFloat(),
            animationSpec = infiniteRepeatable(
                animation = tween(durationMillis = (1200f / speed.coerceIn(0.5f, 2f)).toInt(), easing = LinearEasing),
                repeatMode = RepeatMode.Restart,
            ),
            label = "wave_phase",
        )
        phase
    } else {
        0f
    }

    // Keyed on the phase, so the draw lambda is rebuilt on every animation frame.
    val drawWave = remember(wavePhase, isActive, colors.goldPrimary, colors.emeraldAccent) {
        { scope: DrawScope ->
            val barCount = 5
            val gap = scope.size.width / 9f
            val barWidth = gap.coerceAtLeast(with(scope) { 2.dp.toPx() })
            repeat(barCount) { i ->
                val heightRatio = if (isActive) {
                    // Each bar lags the previous by 1.15 rad; the sine is mapped to 0..1, giving
                    // height ratios 0.28..1.0.
                    val wave = (sin(wavePhase + i * 1.15f) + 1f) * 0.5f
                    0.28f + wave * 0.72f
                } else {
                    // Static pattern: even bars 0.22 of the height, odd bars 0.36.
                    0.22f + ((i % 2) * 0.14f)
                }
                val barHeight = scope.size.height * heightRatio
                val top = (scope.size.height - barHeight) / 2f
                scope.drawRoundRect(
                    color = if (i % 2 == 0) colors.goldPrimary else colors.emeraldAccent,
                    topLeft = Offset(x = i * (0.85f * gap + barWidth), y = top),
                    size = Size(width = barWidth.coerceAtMost(with(scope) { 3.5.dp.toPx() }), height = barHeight),
                    cornerRadius = CornerRadius(with(scope) { 2.dp.toPx() }, with(scope) { 2.dp.toPx() }),
                )
            }
        }
    }

    Canvas(modifier = modifier, onDraw = drawWave)
}

// The dock's expansion lives in the caller's MutableState; these two are its only reader and writer.
private fun isDockExpanded(state: MutableState<Boolean>): Boolean = state.value

private fun setDockExpanded(state: MutableState<Boolean>, expanded: Boolean) {
    state.value = expanded
}

// Light taps of the mini player: the header row and speed chips click, the play button pops.
private fun hapticClick(context: Context) {
    SmartHapticEngine.triggerTasbihPulse(context, SmartHapticEngine.TasbihPulseKind.SINGLE_TICK)
}

private fun hapticPopLight(context: Context) {
    SmartHapticEngine.triggerTasbihPulse(context, SmartHapticEngine.TasbihPulseKind.SINGLE_TICK)
}

// An eight-pointed star: two squares, one turned 45°, traced as sixteen alternating outer and
// inner points around the centre.
private val IslamicStarShape: Shape = GenericShape { size, _ ->
    val cx = size.width / 2f
    val cy = size.height / 2f
    val outer = minOf(cx, cy)
    val inner = outer * 0.76f
    for (i in 0 until 16) {
        val radius = if (i % 2 == 0) outer else inner
        val angle = (i * PI / 8.0) - PI / 2.0
        val x = cx + (radius * cos(angle)).toFloat()
        val y = cy + (radius * sin(angle)).toFloat()
        if (i == 0) moveTo(x, y) else lineTo(x, y)
    }
    close()
}

// Round gold play/pause button; the icon names the action the next tap takes.
@Composable
private fun BasmaPlayPauseButton(
    isPlaying: Boolean,
    onClick: () -> Unit,
    size: Dp,
) {
    val colors = LocalNoorColors.current
    Surface(
        modifier = Modifier
            .size(size)
            .clip(CircleShape)
            .clickable(onClick = onClick)
            .testTag("mini_player_play_pause"),
        shape = CircleShape,
        color = colors.goldPrimary,
    ) {
        Box(contentAlignment = Alignment.Center) {
            Icon(
                imageVector = if (isPlaying) Icons.Rounded.Pause else Icons.Rounded.PlayArrow,
                contentDescription = if (isPlaying) "إيقاف مؤقت" else "تشغيل التلاوة",
                tint = MaterialTheme.colorScheme.onPrimary,
            )
        }
    }
}

// Material slider in the theme's colours, with the given colour for the thumb and filled track.
@Composable
private fun StyledSlider(
    modifier: Modifier,
    value: Float,
    onValueChange: (Float) -> Unit,
    valueRange: ClosedFloatingPointRange<Float>,
    activeColor: Color,
) {
    Slider(
        value = value,
        onValueChange = onValueChange,
        modifier = modifier,
        valueRange = valueRange,
        colors = SliderDefaults.colors(
            thumbColor = activeColor,
            activeTrackColor = activeColor,
            inactiveTrackColor = LocalNoorColors.current.subtleDivider,
        ),
    )
}
