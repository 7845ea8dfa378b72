/*
 * Draws one ayah's header row: a gold ayah-number label at the start and a group of action buttons
 * at the end. The row keeps no state of its own. It reads the playback state, the bookmark flag
 * and the caller's MutableState holders, and hands each click to a small helper together with
 * those holders. Any change those clicks make therefore lives with the caller and only shows up
 * when the caller recomposes this row.
 */
package com.example.ui.screens

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Bookmark
import androidx.compose.material.icons.rounded.BookmarkBorder
import androidx.compose.material.icons.rounded.ContentCopy
import androidx.compose.material.icons.rounded.Share
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.minimumInteractiveComponentSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.example.domain.model.AudioPlaybackStatus
import com.example.domain.model.Ayah
import com.example.domain.model.RecitationState
import com.example.domain.model.Surah
import com.example.ui.theme.NoorExtendedColors
import kotlinx.coroutines.CoroutineScope

// Action row shown beside one ayah, with its play, tafsir, bookmark, copy and share controls.
@Composable
private fun AyahItemRow(
    recitationState: RecitationState,
    surah: Surah,
    ayah: Ayah,
    colors: NoorExtendedColors,
    onPlay: (Surah, Ayah) -> Unit,
    selectedAyahNumber: MutableState<Int?>,
    onBookmark: (Ayah) -> Unit,
    context: Context,
    copyScope: CoroutineScope,
    isBookmarked: Boolean,
    hasCopied: MutableState<Boolean>,
    copyError: MutableState<Boolean>,
    showShareCard: MutableState<Ayah?>
) {
    // SpaceBetween puts the label against the start edge and the whole action group against the
    // end edge, whatever the row width.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 12.dp, vertical = 6.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.SpaceBetween
    ) {
        // Ayah number label
        val isPlaying = recitationState.status == AudioPlaybackStatus.PLAYING &&
                recitationState.surahId == surah.id && recitationState.ayahNumber == ayah.numberInSurah
        // The isPlaying flag computed above needs all three conditions to hold. For example, if
        // surah 2, ayah 3 is PLAYING, only the row for ayah 3 of surah 2 counts as playing. Ayah 3
        // of any other surah does not, and neither does a paused surah 2, ayah 3.
        Text(
            text = "آية ${ayah.numberInSurah}",
            color = colors.goldPrimary,
            fontWeight = FontWeight.Bold,
            style = MaterialTheme.typography.labelLarge
        )

        // Action bar
        Row(
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Start
        ) {
            // Play / Pause toggle
            TextButton(
                onClick = { playAyah(onPlay, surah, ayah) }
            ) {
                // Only the label switches with isPlaying. Both states use the same onClick to
                // playAyah, so any difference between pausing and playing is handled beyond this
                // row.
                Text(
                    text = if (isPlaying) "إيقاف" else "تلاوة",
                    color = colors.goldPrimary
                )
            }

            // Tafsir sheet
            TextButton(
                onClick = { selectAyahNumber(selectedAyahNumber, ayah.numberInSurah) }
            ) {
                // Passes the caller-owned selectedAyahNumber holder along with this ayah's number
                // in its surah, not its global ayah number.
                Text("تفسير", color = colors.emeraldAccent)
            }

            // Bookmark
            IconButton(
                onClick = { toggleBookmark(onBookmark, ayah) },
                modifier = Modifier.minimumInteractiveComponentSize()
            ) {
                // The filled or outlined icon depends only on the isBookmarked parameter. A click
                // does not change it here; the icon updates once the caller passes a new value.
                Icon(
                    imageVector = if (isBookmarked) Icons.Rounded.Bookmark else Icons.Rounded.BookmarkBorder,
                    contentDescription = "حفظ الآية",
                    modifier = Modifier.size(18.dp),
                    tint = colors.goldPrimary
                )
            }

            // Copy
            IconButton(
                onClick = { copyAyah(ayah, context, surah, copyScope, hasCopied, copyError) },
                modifier = Modifier.minimumInteractiveComponentSize()
            ) {
                // The coroutine scope and both result flags come from the caller, so the copy
                // outcome is stored outside this row.
                Icon(Icons.Rounded.ContentCopy, contentDescription = "نسخ", modifier = Modifier.size(18.dp), tint = colors.textSecondary)
            }

            // Share card
            IconButton(
                onClick = { shareAyah(ayah, surah, showShareCard) },
                modifier = Modifier.minimumInteractiveComponentSize()
            ) {
                // Hands over the caller's showShareCard holder, which is typed to hold an Ayah.
                Icon(Icons.Rounded.Share, contentDescription = "بطاقة", modifier = Modifier.size(18.dp), tint = colors.emeraldAccent)
            }
        }
    }
}
