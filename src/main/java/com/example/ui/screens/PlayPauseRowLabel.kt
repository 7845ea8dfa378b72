/*
 * Renders the label of one ayah's recitation button as an icon and a word in a row. Two conditions
 * drive it: isPlayingThis alone decides the colour, while the icon and the word also need the
 * recitation status to be PLAYING.
 */
package com.example.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.PlayArrow
import androidx.compose.material.icons.rounded.Pause
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.example.domain.model.AudioPlaybackStatus
import com.example.domain.model.RecitationState
import com.example.ui.theme.NoorExtendedColors

@Suppress("FunctionName")
private class PlayPauseRowLabel(
    private val isPlayingThis: Boolean,
    private val recitationState: RecitationState,
    private val noorColors: NoorExtendedColors
) {
    @Composable
    operator fun invoke() {
        // As a result, an ayah that is current but in any status other than PLAYING shows the play
        // icon and the play word. It still keeps the onPrimary colour that marks it as the current
        // ayah.
        val isThisPlaying = isPlayingThis && recitationState.status == AudioPlaybackStatus.PLAYING
        Row(
            modifier = Modifier.padding(horizontal = 12.dp, vertical = 8.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(4.dp)
        ) {
            Icon(
                imageVector = if (isThisPlaying) Icons.Rounded.Pause else Icons.Rounded.PlayArrow,
                contentDescription = "تلاوة الآية",
                modifier = Modifier.size(17.dp),
                tint = if (isPlayingThis) MaterialTheme.colorScheme.onPrimary else noorColors.goldPrimary
            )
            Text(
                text = if (isThisPlaying) "إيقاف" else "تلاوة",
                color = if (isPlayingThis) MaterialTheme.colorScheme.onPrimary else noorColors.goldPrimary,
                style = MaterialTheme.typography.labelMedium
            )
        }
    }
}
