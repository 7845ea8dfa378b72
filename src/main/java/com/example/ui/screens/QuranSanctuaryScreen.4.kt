/*
 * Builds parts of a Quran surah index screen. One row holds a bookmarks pill showing the bookmark
 * count and an ambient-sound pill; tapping the bookmarks pill flips a shared MutableState that the
 * caller reads to show its bookmarks sheet. Each surah row works out which ayah it stands on and
 * binds that ayah into the play callbacks it passes to the mini media player. A helper opens the
 * Tanzil site in an external viewer.
 */
package com.example.ui.screens

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Bookmarks
import androidx.compose.material3.Icon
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
import androidx.compose.ui.unit.dp
import com.example.domain.engine.AmbientSoundState
import com.example.domain.model.AudioPlaybackStatus
import com.example.domain.model.RecitationState
import com.example.domain.model.Reciter
import com.example.domain.model.Surah
import com.example.ui.components.AmbientSoundControlPill
import com.example.ui.components.QuranIndexMiniMediaPlayer
import com.example.ui.theme.NoorExtendedColors

/**
 * Lays the bookmarks pill and the compact ambient-sound pill side by side, 6 dp apart and centred
 * vertically.
 */
@Composable
private fun bookmarksButtonRow(
    colors: NoorExtendedColors,
    ambientState: AmbientSoundState,
    onToggleAmbientSound: () -> Unit,
    showBookmarksSheet: MutableState<Boolean>,
    bookmarks: Set<String>
) {
    Row(
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(6.dp)
    ) {
        // Bookmarks button
        Surface(
            color = colors.glassSurface,
            shape = CircleShape,
            modifier = Modifier
                .minimumInteractiveComponentSize()
                .clip(CircleShape)
                .clickable {
                    // Only sets the flag to true; hiding the sheet again is left to whoever owns
                    // showBookmarksSheet.
                    showBookmarksSheet.value = true
                }
                .testTag("index_bookmarks_button")
        ) {
            Row(
                verticalAlignment = Alignment.CenterVertically,
                modifier = Modifier.padding(horizontal = 10.dp, vertical = 7.dp),
                horizontalArrangement = Arrangement.spacedBy(4.dp)
            ) {
                Icon(
                    imageVector = Icons.Rounded.Bookmarks,
                    contentDescription = "الآيات المحفوظة",
                    tint = colors.goldPrimary,
                    modifier = Modifier.size(16.dp)
                )
                // Shows the size of the set, so each distinct key counts once; an empty set shows
                // 0.
                Text(
                    text = bookmarks.size.toString(),
                    style = MaterialTheme.typography.labelMedium,
                    fontWeight = FontWeight.Bold,
                    color = colors.goldPrimary
                )
            }
        }
        // Toggling is delegated entirely to onToggleAmbientSound; the pill only renders
        // ambientState.
        AmbientSoundControlPill(
            ambientState = ambientState,
            onToggle = onToggleAmbientSound,
            compact = true
        )
    }
}

// Opens the Tanzil website; failures (e.g. no browser) are ignored
private fun openTanzil(context: Context) {
    runCatching {
        context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://tanzil.net")))
    }
}

/**
 * Forwards the surah's id rather than the Surah object, with the ayah unchanged.
 */
private fun playFromIndexAt(onPlayFromIndex: (Int, Int) -> Unit, surah: Surah, ayah: Int) {
    onPlayFromIndex(surah.id, ayah)
}

/**
 * Renders one surah entry whose play actions start at the ayah chosen below.
 */
@Composable
private fun LazyItemScope.surahItem(
    state: RecitationState,
    surah: Surah,
    selectedSurahIdState: Int,
    selectedAyahState: Int,
    selectedReciter: Reciter,
    playbackSpeed: Float,
    onPlaySurah: (Surah, Int) -> Unit,
    onStopAudio: () -> Unit,
    onSetAudioSpeed: (Float) -> Unit,
    onStartAudioSleepTimer: () -> Unit,
    onPlayFromIndex: (Int, Int) -> Unit
) {
    // Live playback of this surah wins, then the user's selection, else ayah 1. For example, while
    // surah 2 plays at ayah 40 its row shows 40 even if ayah 5 is selected. If the status is IDLE
    // and surah 2 is selected at ayah 5, it shows 5. Any other surah shows 1.
    val displayAyah = if (state.status != AudioPlaybackStatus.IDLE && state.surahId == surah.id) {
        state.ayahNumber
    } else if (surah.id == selectedSurahIdState) {
        selectedAyahState
    } else {
        1
    }

    // Keyed on displayAyah so the lambda is rebuilt when the ayah changes; otherwise play would
    // start from a stale ayah.
    val handlePlaySurah = remember(onPlaySurah, surah, displayAyah) {
        { onPlaySurah(surah, displayAyah) }
    }
    val handlePlayFromIndex = remember(onPlayFromIndex, surah, displayAyah) {
        { onPlayFromIndex(surah.id, displayAyah) }
    }

    // Passes the bound lambdas in place of the raw callbacks, so the player never chooses the ayah
    // itself.
    QuranIndexMiniMediaPlayer(
        surah = surah,
        selectedReciter = selectedReciter,
        recitationState = state,
        playbackSpeed = playbackSpeed,
        onPlaySurah = handlePlaySurah,
        onStopAudio = onStopAudio,
        onSetAudioSpeed = onSetAudioSpeed,
        onSetAudioSleepTimer = onStartAudioSleepTimer,
        onPlayFromIndex = handlePlayFromIndex
    )
}
