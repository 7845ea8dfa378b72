/*
 * Draws one row of a custom push-reminders list and turns its button and switch taps into caller
 * callbacks or writes to caller-owned `MutableState` holders. `ReminderItemContent` shows the
 * reminder's text and its time, which comes from `formatTime12hArabic`, then wires the edit,
 * delete and enable controls. Edit writes the reminder into the editing holder and then opens the
 * editor. Enabling a reminder is routed through `runWithNotificationPermission` with the
 * permission flag and pending-action holder, while deleting and disabling go straight to the
 * callbacks keyed by `reminder.id`. The small setter helpers each assign one holder's `value`, and
 * `saveScheduledConfig` forwards a scheduled config's kind with the enabled flag forced to `true`.
 */
package com.example.ui.components

import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Delete
import androidx.compose.material.icons.rounded.Edit
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Switch
import androidx.compose.material3.SwitchDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.minimumInteractiveComponentSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import com.example.domain.model.CustomPushReminder
import com.example.domain.model.ScheduledReminderConfig
import com.example.domain.model.ScheduledReminderKind
import com.example.ui.theme.NoorExtendedColors

import java.util.Locale

/**
 * Runs in a `ColumnScope` receiver; the caller owns every state holder passed in, so this row only
 * writes to them and never keeps state of its own.
 */
@Composable
private fun ColumnScope.ReminderItemContent(
    reminder: CustomPushReminder,
    colors: NoorExtendedColors,
    opensAt: String,
    onDelete: (String) -> Unit,
    onToggle: (String) -> Unit,
    permissionLauncher: ManagedActivityResultLauncher<String, Boolean>,
    editingReminder: MutableState<CustomPushReminder?>,
    editorOpen: MutableState<Boolean>,
    permissionState: MutableState<Boolean>,
    pendingAction: MutableState<(() -> Unit)?>,
) {
    Row(
        modifier = Modifier.fillMaxWidth(),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.SpaceBetween,
    ) {
        // The weight lets the text column take the width left over after the fixed-size controls,
        // so long titles shrink the text instead of pushing the buttons off the row.
        Column(modifier = Modifier.weight(1f)) {
            Text(
                text = reminder.titleArabic,
                style = MaterialTheme.typography.titleMedium,
                color = colors.textPrimary,
                fontWeight = FontWeight.Bold,
            )
            // The body is cut to two lines with an ellipsis so that one long reminder cannot make
            // its row much taller than the others.
            Text(
                text = reminder.bodyArabic,
                style = MaterialTheme.typography.bodySmall,
                color = colors.textSecondary,
                maxLines = 2,
                overflow = TextOverflow.Ellipsis
            )
            Spacer(modifier = Modifier.height(6.dp))
            // `opensAt` is shown exactly as the caller formatted it; only the hour and minute are
            // formatted here.
            Text(
                text = "${formatTime12hArabic(reminder.hour24, reminder.minute)} • يفتح: $opensAt",
                style = MaterialTheme.typography.labelMedium,
                color = colors.goldPrimary
            )
        }
        Row(verticalAlignment = Alignment.CenterVertically) {
            // The editing reminder is set before the editor is opened, so both writes happen
            // within the same click.
            IconButton(
                onClick = {
                    setEditingReminder(editingReminder, reminder)
                    setEditorOpen(editorOpen, true)
                },
                modifier = Modifier.minimumInteractiveComponentSize()
            ) {
                Icon(
                    Icons.Rounded.Edit,
                    contentDescription = "تعديل الإشعار المخصص",
                    tint = colors.goldPrimary
                )
            }
            IconButton(
                onClick = { onDelete(reminder.id) },
                modifier = Modifier.minimumInteractiveComponentSize()
            ) {
                Icon(
                    Icons.Rounded.Delete,
                    contentDescription = "حذف الإشعار المخصص",
                    tint = MaterialTheme.colorScheme.error
                )
            }
            // The new checked value is ignored; the previous `reminder.enabled` decides the path,
            // and `onToggle` receives only the id.
            Switch(
                checked = reminder.enabled,
                onCheckedChange = {
                    // Turning a reminder on needs the notification permission first
                    if (!reminder.enabled) {
                        // When enabling, the toggle is passed as a lambda together with the
                        // launcher, permission flag and pending-action holder instead of being
                        // called directly here.
                        runWithNotificationPermission(
                            permissionLauncher,
                            permissionState,
                            pendingAction,
                        ) { onToggle(reminder.id) }
                    } else {
                        onToggle(reminder.id)
                    }
                },
                colors = SwitchDefaults.colors(
                    checkedThumbColor = MaterialTheme.colorScheme.onSecondary,
                    checkedTrackColor = colors.emeraldAccent,
                ),
            )
        }
    }
}

/**
 * Expects `hour` in 0..23. The first period marker is used for hours 0–11 and the second for
 * 12–23.
 */
private fun formatTime12hArabic(hour: Int, minute: Int): String {
    val period = if (hour < 12) "ص" else "م"
    // Worked examples: hour 0 gives 12 with the first marker, hour 12 stays 12 with the second
    // marker, and hour 13 with minute 5 gives "01:05" with the second marker.
    val displayHour = when {
        hour == 0 -> 12
        hour > 12 -> hour - 12
        else -> hour
    }
    // `Locale.US` keeps the digits as ASCII 0–9, and `%02d` zero-pads both the hour and the minute
    // to two digits.
    return String.format(Locale.US, "%02d:%02d %s", displayHour, minute, period)
}

/**
 * Passing null clears the stored action.
 */
private fun setPendingAction(
    pendingAction: MutableState<(() -> Unit)?>,
    action: (() -> Unit)?,
) {
    pendingAction.value = action
}

/**
 * Passing null clears the selected config.
 */
private fun setSelectedConfig(
    target: MutableState<ScheduledReminderConfig?>,
    config: ScheduledReminderConfig?,
) {
    target.value = config
}

private fun setEditingReminder(
    target: MutableState<CustomPushReminder?>,
    reminder: CustomPushReminder?,
) {
    target.value = reminder
}

/**
 * The enabled argument is always `true`, so saving through this helper also switches the reminder
 * on, using the config's kind together with the given time and title.
 */
private fun saveScheduledConfig(
    onConfigChange: (ScheduledReminderKind, Boolean, Int, Int, String) -> Unit,
    config: ScheduledReminderConfig,
    hour: Int,
    minute: Int,
    titleArabic: String,
) {
    onConfigChange(config.kind, true, hour, minute, titleArabic)
}
