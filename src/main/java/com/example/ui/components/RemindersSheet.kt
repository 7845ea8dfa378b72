/*
 * Draws one circular, clickable reminders pill whose fill, border, icon and label all depend on a
 * single flag computed from the count. Because every visual choice reads the same flag, the states
 * cannot drift apart. The count value itself appears only in the label text.
 */
package com.example.ui.components

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.NotificationsActive
import androidx.compose.material.icons.rounded.NotificationsNone
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.minimumInteractiveComponentSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import com.example.ui.theme.localNoorColors

// Tappable pill that shows the reminders state and count; highlighted in gold when count > 0.
@Composable
fun RemindersBadgeButton(
    count: Int,
    onClick: () -> Unit,
    modifier: Modifier = Modifier
) {
    // Colours come from the theme's composition local, so the badge follows whatever palette the
    // enclosing theme supplies.
    val colors = localNoorColors.current
    // Zero and negative counts both give the plain state: count 3 gives gold styling, while 0 or
    // -1 gives the glass surface and border.
    val hasReminders = count > 0
    // Modifier order matters here. The caller's modifier comes first, then the minimum touch size.
    // The circle clip comes before the click so the ripple stays inside the pill, and the test tag
    // lets UI tests find the button.
    Surface(
        modifier = modifier
            .minimumInteractiveComponentSize()
            .clip(CircleShape)
            .clickable(onClick = onClick)
            .testTag("open_reminders_button"),
        shape = CircleShape,
        color = if (hasReminders) colors.goldPrimary.copy(alpha = 0.16f) else colors.glassSurface,
        border = BorderStroke(1.dp, if (hasReminders) colors.goldPrimary.copy(alpha = 0.55f) else colors.glassBorder)
    ) {
        // Padding goes on the inner row, so the content size sets the pill's width.
        Row(
            modifier = Modifier.padding(horizontal = 12.dp, vertical = 9.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(6.dp)
        ) {
            // The active bell icon is tinted gold; the empty bell uses the primary text colour.
            Icon(
                imageVector = if (hasReminders) Icons.Rounded.NotificationsActive else Icons.Rounded.NotificationsNone,
                contentDescription = "التنبيهات والتذكيرات المجدولة",
                modifier = Modifier.size(18.dp),
                tint = if (hasReminders) colors.goldPrimary else colors.textPrimary
            )
            // With count 3 the label is the base text followed by "(3)"; with no reminders the
            // number is left out.
            Text(
                text = if (hasReminders) "التنبيهات ($count)" else "التنبيهات",
                color = if (hasReminders) colors.goldPrimary else colors.textPrimary,
                style = MaterialTheme.typography.labelLarge
            )
        }
    }
}
