/*
 * Draws one reminder card inside a caller-supplied column: a text column with the reminder title,
 * an optional quoted message and a pill-shaped time button, set beside an enable switch. The card
 * keeps no state of its own. Tapping the time button writes the card's config into the caller's
 * editingConfig holder. Turning the switch on hands the launcher, permissionGranted and
 * pendingAction to runWithNotificationPermission. Every switch change reports through
 * onUpdateReminder with the config's kind, hour, minute and message unchanged, so only the enabled
 * flag differs from the current config.
 */
package com.example.ui.components

import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Schedule
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Switch
import androidx.compose.material3.SwitchDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.minimumInteractiveComponentSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.example.domain.model.ReminderKind
import com.example.domain.model.ScheduledReminderConfig
import com.example.ui.theme.NoorExtendedColors

// Content of a single reminder card: title, optional custom message,
// the time button that opens the editor, and the enable switch.
@Composable
private fun ColumnScope.ReminderCardContent(
    config: ScheduledReminderConfig,
    colors: NoorExtendedColors,
    launcher: ManagedActivityResultLauncher<String, Boolean>,
    onUpdateReminder: (ReminderKind, Boolean, Int, Int, String) -> Unit,
    editingConfig: MutableState<ScheduledReminderConfig?>,
    permissionGranted: MutableState<Boolean>,
    pendingAction: MutableState<() -> Unit>
) {
    // SpaceBetween keeps the text column at the start and the switch at the end of the full-width
    // row.
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Weight 1f gives the text column all width left after the switch is measured, so a long
        // title narrows the column instead of pushing the switch out of the row.
        Column(modifier = Modifier.weight(1f)) {
            Text(
                text = config.kind.titleArabic,
                fontWeight = FontWeight.Bold,
                style = MaterialTheme.typography.titleMedium,
                color = colors.textPrimary
            )
            // A blank message, including one made only of spaces, hides both the spacer and the
            // quoted line, so cards without a message stay compact.
            if (config.customMessage.isNotBlank()) {
                Spacer(Modifier.height(2.dp))
                // The message is wrapped in guillemets and capped at two lines with an ellipsis,
                // so a long custom message cannot keep growing the card's height.
                Text(
                    text = "«${config.customMessage}»",
                    style = MaterialTheme.typography.bodySmall,
                    color = colors.emeraldAccent,
                    maxLines = 2,
                    overflow = TextOverflow.Ellipsis
                )
            }
            Spacer(Modifier.height(6.dp))

            // Time button: opens the editor for this reminder
            Surface(
                modifier = Modifier
                    .minimumInteractiveComponentSize()
                    .clip(CircleShape)
                    .clickable { editingConfig.value = config }
                    .testTag("pick_time_${config.kind.id}"),
                shape = CircleShape,
                color = colors.goldPrimary.copy(alpha = 0.14f),
                border = BorderStroke(0.8.dp, colors.goldPrimary.copy(alpha = 0.45f))
            ) {
                // The padding sits inside the circular Surface, so the clickable, clipped area and
                // the border enclose both the icon and the label.
                Row(
                    modifier = Modifier.padding(horizontal = 12.dp, vertical = 6.dp),
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.spacedBy(6.dp)
                ) {
                    Icon(
                        imageVector = Icons.Rounded.Schedule,
                        contentDescription = "تعديل الوقت ونص الإشعار",
                        tint = colors.goldPrimary,
                        modifier = Modifier.size(16.dp)
                    )
                    // The label is rebuilt from config.hour24 and config.minute on each
                    // composition, so it shows whatever time the caller's latest config holds.
                    // Changing the time happens only after editingConfig is set.
                    Text(
                        text = formatTime12hArabic(config.hour24, config.minute) + " • تخصيص",
                        color = colors.goldPrimary,
                        fontWeight = FontWeight.Bold,
                        style = MaterialTheme.typography.labelLarge
                    )
                }
            }
        }

        // Enabling requires notification permission; disabling applies directly
        Switch(
            checked = config.enabled,
            onCheckedChange = { checked ->
                if (checked) {
                    // The enable update is passed as a lambda, so it runs only if
                    // runWithNotificationPermission invokes it. Because checked reads
                    // config.enabled, the switch stays off until the caller supplies a config with
                    // enabled set to true.
                    runWithNotificationPermission(launcher, permissionGranted, pendingAction) {
                        onUpdateReminder(config.kind, true, config.hour24, config.minute, config.customMessage)
                    }
                } else {
                    // Turning the switch off sends enabled false at once, with the same time and
                    // message and no permission step.
                    onUpdateReminder(config.kind, false, config.hour24, config.minute, config.customMessage)
                }
            },
            modifier = Modifier.testTag("switch_reminder_${config.kind.id}"),
            colors = SwitchDefaults.colors(
                checkedThumbColor = MaterialTheme.colorScheme.onPrimary,
                checkedTrackColor = colors.goldPrimary
            )
        )
    }
}
