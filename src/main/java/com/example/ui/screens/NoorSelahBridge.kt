/*
 * A closing supplication shown at the end of a list: the Arabic text in Amiri with its English
 * meaning beneath it, centred.
 */
package com.example.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.example.ui.theme.LocalNoorColors
import com.example.ui.theme.amiriFontFamily

/**
 * Both strings are drawn in the order given and neither is checked, so an empty string still gets
 * its own Text and the 6 dp gap beside it.
 */
@Composable
internal fun NoorSelahBridge(arabic: String, english: String) {
    // The palette comes from the LocalNoorColors composition local, so the gold and secondary
    // colours follow whichever theme provider wraps this call.
    val colors = LocalNoorColors.current
    Column(
        modifier = Modifier.fillMaxWidth().padding(horizontal = 12.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(6.dp)
    ) {
        // Only the font family is replaced on titleMedium, so the size, weight and line height
        // stay those of the theme.
        Text(
            text = arabic,
            style = MaterialTheme.typography.titleMedium.copy(fontFamily = amiriFontFamily),
            color = colors.goldPrimary,
            textAlign = TextAlign.Center
        )
        // The English line keeps bodySmall unchanged and a muted colour, so it sits below the gold
        // Arabic line.
        Text(
            text = english,
            style = MaterialTheme.typography.bodySmall,
            color = colors.textSecondary,
            textAlign = TextAlign.Center
        )
    }
}
