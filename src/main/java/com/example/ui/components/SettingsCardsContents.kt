/*
 * Supplies fixed composable contents for rows, each running in a RowScope, for example inside a
 * button's content slot. Each value is held in an object, so every caller gets the same lambda
 * instance rather than a new one per call. The three icon rows share one layout: a 16dp icon, a
 * 6dp gap, then a one-line label.
 */
package com.example.ui.components

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Backup
import androidx.compose.material.icons.rounded.Language
import androidx.compose.material.icons.rounded.Restore
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

object SettingsCardsContents {

    /**
     * Only text is shown here, with no maxLines or overflow set, so a long label wraps onto more
     * lines instead of being cut short.
     */
    internal val installPermissionButtonContent: @Composable RowScope.() -> Unit = {
        Text("\u0641\u062a\u062d \u0625\u0630\u0646 \u0627\u0644\u062a\u062b\u0628\u064a\u062a \u0641\u064a \u0627\u0644\u0646\u0638\u0627\u0645")
    }

    /**
     * The icon has a null content description, so accessibility services read only the label.
     * maxLines = 1 with an ellipsis keeps the row at one line's height and truncates long labels.
     */
    internal val downloadPageButtonContent: @Composable RowScope.() -> Unit = {
        Icon(Icons.Rounded.Language, contentDescription = null, modifier = Modifier.size(16.dp))
        Spacer(Modifier.width(6.dp))
        Text(
            "\u0635\u0641\u062d\u0629 \u0627\u0644\u062a\u0646\u0632\u064a\u0644",
            overflow = TextOverflow.Ellipsis,
            maxLines = 1
        )
    }

    /**
     * Same icon, gap and label layout as the row above, using the Backup icon.
     */
    internal val saveBackupButtonContent: @Composable RowScope.() -> Unit = {
        Icon(Icons.Rounded.Backup, contentDescription = null, modifier = Modifier.size(16.dp))
        Spacer(Modifier.width(6.dp))
        Text(
            "\u062d\u0641\u0638 \u0646\u0633\u062e\u0629",
            overflow = TextOverflow.Ellipsis,
            maxLines = 1
        )
    }

    /**
     * Same layout with the Restore icon; keeping the 16dp and 6dp sizes matched keeps the three
     * rows aligned.
     */
    internal val restoreBackupButtonContent: @Composable RowScope.() -> Unit = {
        Icon(Icons.Rounded.Restore, contentDescription = null, modifier = Modifier.size(16.dp))
        Spacer(Modifier.width(6.dp))
        Text(
            "\u0627\u0633\u062a\u0639\u0627\u062f\u0629 \u0646\u0633\u062e\u0629",
            overflow = TextOverflow.Ellipsis,
            maxLines = 1
        )
    }
}
