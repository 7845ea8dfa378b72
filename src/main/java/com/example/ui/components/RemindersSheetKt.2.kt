/*
 * Shows whether exact alarms are granted and, when they are not, offers a button that passes the
 * context to NoorNotificationHelper.openExactAlarmSettings. Reading exactAlarmGranted.value during
 * composition makes Compose redraw the row whenever that state changes. This code only reads the
 * state and never writes it, so the switch to the granted look depends on other code setting it.
 */
package com.example.ui.components

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.AlarmOn
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.minimumInteractiveComponentSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.example.domain.notifications.NoorNotificationHelper
import com.example.ui.theme.NoorExtendedColors

// Lays out the exact-alarm status row: the icon, the title and body texts, and the button that
// opens alarm settings when the exact alarm permission is not yet granted.
@Composable
private fun ExactAlarmStatusRow(
    colors: NoorExtendedColors,
    exactAlarmGranted: MutableState<Boolean>,
    context: Context
) {
    // SpaceBetween pushes the button to the trailing edge. When the button is absent, the weighted
    // inner row fills the whole width.
    Row(
        modifier = Modifier.fillMaxWidth().padding(14.dp),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // weight(1f) gives the icon and texts whatever width the button leaves, so a long body
        // text wraps instead of pushing the button out of the row.
        Row(
            modifier = Modifier.weight(1f),
            horizontalArrangement = Arrangement.spacedBy(10.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The tint follows the same flag as the title: emeraldAccent when granted, goldPrimary
            // otherwise.
            Icon(
                imageVector = Icons.Rounded.AlarmOn,
                contentDescription = "دقة المنبّهات",
                modifier = Modifier.size(20.dp),
                tint = if (exactAlarmGranted.value) colors.emeraldAccent else colors.goldPrimary
            )
            Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
                Text(
                    text = if (exactAlarmGranted.value) "التوقيت الدقيق مفعّل ✓" else "فعّل التوقيت الدقيق للمواقيت",
                    color = if (exactAlarmGranted.value) colors.emeraldAccent else colors.textPrimary,
                    style = MaterialTheme.typography.titleSmall,
                    fontWeight = FontWeight.Bold
                )
                // Only the wording changes with the flag here, while the color always stays
                // textSecondary.
                Text(
                    text = if (exactAlarmGranted.value) "تصل تنبيهات الأذان والأذكار بالثانية حتى في وضع توفير الطاقة." else "امنح إذن المنبّهات الدقيقة لعدم تأخر تنبيهات الصلاة في وضع الخمول.",
                    color = colors.textSecondary,
                    style = MaterialTheme.typography.bodySmall
                )
            }
        }
        // The spacer and button are emitted only while the permission is missing, so the granted
        // state shows no action.
        if (!exactAlarmGranted.value) {
            Spacer(Modifier.width(8.dp))
            // minimumInteractiveComponentSize keeps the touch target at the Material minimum
            // despite the short label. The test tag lets UI tests locate this button.
            OutlinedButton(
                onClick = {
                    NoorNotificationHelper.openExactAlarmSettings(context)
                },
                modifier = Modifier.minimumInteractiveComponentSize().testTag("grant_exact_alarm_permission_button"),
                shape = CircleShape,
                content = { Text("منح الإذن", fontWeight = FontWeight.Bold) }
            )
        }
    }
}
