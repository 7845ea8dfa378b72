/*
 * Supplies two fixed RowScope composable lambdas for button-style content. One pairs a heart icon,
 * a 6dp gap and a bold label, and the other shows the same bold label alone. Being row-scoped,
 * they lay out horizontally inside whichever Row-based container invokes them.
 */
package com.example.ui.components

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Favorite
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

/**
 * Holds stable lambda instances for DeveloperDuaCard.
 */
internal object DeveloperDuaCardContents {
    /**
     * The icon sets no tint, so it takes the surrounding content colour, and the spacer keeps the
     * heart and label apart.
     */
    internal val ameenButtonContent: @Composable RowScope.() -> Unit = { Icon(
        imageVector = Icons.Rounded.Favorite,
        contentDescription = null,
        modifier = Modifier.size(16.dp),
    )
    Spacer(modifier = Modifier.width(6.dp))
    Text(
        text = "آمين 🤍",
        style = MaterialTheme.typography.labelLarge,
        fontWeight = FontWeight.Bold,
    ) }

    /**
     * This repeats the first lambda's label text and style, so a change to the wording must be
     * made in both lambdas to keep the variants matching.
     */
    internal val ameenLabelOnlyButtonContent: @Composable RowScope.() -> Unit = { Text(
        text = "آمين 🤍",
        style = MaterialTheme.typography.labelLarge,
        fontWeight = FontWeight.Bold,
    ) }
}
