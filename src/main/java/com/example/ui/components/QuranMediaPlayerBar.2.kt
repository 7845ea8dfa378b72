/*
 * Renders the body of a compact Quran recitation player inside a column. The top is a controls row
 * with a play/pause button, a tappable title block, a speed toggle, a reciter button and an
 * optional stop button. Below it is an animated row of speed choices. Playback, surah and reciter
 * data arrive as parameters, and every tap goes out through a callback, so the composable holds no
 * playback logic of its own. The only state it changes is the caller-owned speedMenuOpen: the
 * speed toggle flips it, and it both tints the toggle and shows or hides the options row.
 */
package com.example.ui.components

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.PlayArrow
import androidx.compose.material.icons.rounded.Pause
import androidx.compose.material.icons.rounded.RecordVoiceOver
import androidx.compose.material.icons.rounded.Speed
import androidx.compose.material.icons.rounded.Stop
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.minimumInteractiveComponentSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.example.domain.model.AudioPlaybackStatus
import com.example.domain.model.RecitationState
import com.example.domain.model.Reciter
import com.example.domain.model.Surah
import com.example.ui.theme.NoorExtendedColors

/**
 * Fixed speed choices, in ascending order, that fill the options row. The chip for the current
 * speed is picked by exact float equality, so a speed not in this list leaves every chip
 * unhighlighted.
 */
private val QuranPlaybackSpeedOptions: List<Float> = listOf(0.5f, 0.75f, 1f, 1.25f, 1.5f, 2f)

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
                        contentColor = if (speed == optionSpeed) colors.charcoalBackground else colors.textSecondary,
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
