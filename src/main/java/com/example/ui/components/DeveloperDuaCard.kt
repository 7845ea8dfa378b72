/*
 * Draws the floating dua card shown on the portal: a heart badge, a short heading, the day's
 * message and two actions. The card keeps no state; Ameen and dismiss go straight to the caller,
 * which records the choice and hides the card.
 */
package com.example.ui.components

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Close
import androidx.compose.material.icons.rounded.Favorite
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.example.ui.theme.LocalNoorColors
import com.example.ui.theme.amiriFontFamily

/**
 * The message is shown as given; onAmeen and onDismiss are each called once per tap.
 */
@Composable
fun DeveloperDuaFloatingCard(
    message: String,
    onAmeen: () -> Unit,
    onDismiss: () -> Unit,
    modifier: Modifier = Modifier
) {
    // The colours come from the theme's composition local, so the card follows the current
    // lighting mode.
    val colors = LocalNoorColors.current
    // The caller's modifier is applied first and fillMaxWidth after it, so caller padding narrows
    // the card. The gold border at 55% alpha sets the card apart from the glass background, and
    // the test tags let UI tests find each part.
    Surface(
        modifier = modifier
            .fillMaxWidth()
            .testTag("developer_dua_card"),
        shape = RoundedCornerShape(24.dp),
        color = colors.glassSurface,
        shadowElevation = 8.dp,
        border = BorderStroke(1.dp, colors.goldPrimary.copy(alpha = 0.55f))
    ) {
        // spacedBy puts an even 10dp between the heading row, the message and the button.
        Column(
            modifier = Modifier.padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp)
        ) {
            // SpaceBetween pushes the badge group to the start and the close button to the end.
            Row(
                modifier = Modifier.fillMaxWidth(),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.SpaceBetween
            ) {
                Row(
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.spacedBy(8.dp)
                ) {
                    // The heart is decorative, so it has no content description; the heading next
                    // to it carries the meaning.
                    Icon(
                        imageVector = Icons.Rounded.Favorite,
                        contentDescription = null,
                        modifier = Modifier.size(18.dp),
                        tint = colors.goldPrimary
                    )
                    Text(
                        text = "دعوة بظهر الغيب",
                        color = colors.goldPrimary,
                        fontWeight = FontWeight.Bold,
                        style = MaterialTheme.typography.titleSmall
                    )
                }
                // IconButton gives the small close icon a full touch target. A tap calls onDismiss
                // directly, and the card does nothing else.
                IconButton(
                    onClick = onDismiss,
                    modifier = Modifier.testTag("developer_dua_dismiss")
                ) {
                    Icon(
                        imageVector = Icons.Rounded.Close,
                        contentDescription = "إخفاء الدعاء",
                        tint = colors.textSecondary
                    )
                }
            }
            // The message uses bodyLarge with only the font family swapped to Amiri, so size and
            // line height follow the theme.
            Text(
                text = message,
                color = colors.textPrimary,
                style = MaterialTheme.typography.bodyLarge.copy(fontFamily = amiriFontFamily),
                modifier = Modifier.testTag("developer_dua_message")
            )
            // align(End) places the button at the end of the column, and the shared lambda
            // supplies the heart-and-label content with the theme's onPrimary colour on gold.
            Button(
                onClick = onAmeen,
                modifier = Modifier
                    .align(Alignment.End)
                    .testTag("developer_dua_ameen"),
                shape = CircleShape,
                colors = ButtonDefaults.buttonColors(
                    containerColor = colors.goldPrimary,
                    contentColor = MaterialTheme.colorScheme.onPrimary
                ),
                content = DeveloperDuaCardContents.ameenButtonContent
            )
        }
    }
}
