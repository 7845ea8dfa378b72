/*
 * Supplies one fixed composable row for an action: an 18dp share icon, an 8dp gap, then a bold
 * label. The value sits in an object, so every caller reuses the same lambda instance.
 */
package com.example.ui.components

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Share
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

object ShareCardDesignerSheetContents {

    /**
     * The label takes labelLarge from the current MaterialTheme with its weight set to Bold. No
     * maxLines is set here, unlike the settings rows, so long text wraps instead of being cut off.
     * The icon is decorative because its content description is null.
     */
    internal val exportShareCardButtonContent: @Composable RowScope.() -> Unit = {
        Icon(Icons.Rounded.Share, contentDescription = null, modifier = Modifier.size(18.dp))
        Spacer(Modifier.width(8.dp))
        Text(
            "\u062a\u0635\u062f\u064a\u0631 \u0648\u0645\u0634\u0627\u0631\u0643\u0629 \u0627\u0644\u0628\u0637\u0627\u0642\u0629 \u0643\u0635\u0648\u0631\u0629",
            fontWeight = FontWeight.Bold,
            style = MaterialTheme.typography.labelLarge
        )
    }
}
