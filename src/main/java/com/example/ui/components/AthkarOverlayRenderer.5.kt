/*
 * Draws the expanded overlay card as one stateless composable whose content comes entirely from
 * its parameters: the style name, Arabic text, subtitle, tasbih count and progress fraction. Taps
 * are passed straight to the caller's callbacks, with close, tasbih and collapse each mapped to
 * its own control. Nothing here changes count or progress, so the card updates only when the
 * caller recomposes it with new values.
 */
package com.example.ui.components

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Close
import androidx.compose.material.icons.rounded.NightsStay
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.domain.model.AthkarOverlayStyle
import com.example.ui.theme.amiriFontFamily
import com.example.ui.theme.cairoFontFamily
import com.example.ui.theme.nightBackground
import com.example.ui.theme.nightEmerald
import com.example.ui.theme.nightGoldPrimary
import com.example.ui.theme.nightTextPrimary
import com.example.ui.theme.nightTextSecondary
import kotlin.ranges.coerceIn

// Content of the expanded overlay card, laid out as a column with a title row,
// texts, a counter row and a progress line.
@Composable
fun ExpandedOverlayCardContent(
    style: AthkarOverlayStyle,
    onToggle: () -> Unit,
    onClose: () -> Unit,
    onTasbihClick: () -> Unit,
    count: Int,
    progress: Float,
    arabicText: String,
    subtitle: String,
    fontSize: Float,
) {
    // Padding is applied before any child is laid out, so every row, text and the progress line
    // sits 16dp inside the card edge. Alignment.Start follows the layout direction, so under a
    // right-to-left locale the children start at the right.
    androidx.compose.foundation.layout.Column(
        modifier = Modifier.padding(16.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // SpaceBetween pushes the icon and name group to one end and the close button to the
        // other, whatever the name's width.
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Row(
                horizontalArrangement = Arrangement.spacedBy(6.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // A null contentDescription marks the moon icon as decorative, so accessibility
                // services skip it and read only the name beside it.
                Icon(
                    imageVector = Icons.Rounded.NightsStay,
                    contentDescription = null,
                    modifier = Modifier.size(16.dp),
                    tint = nightGoldPrimary,
                )
                Text(
                    text = style.nameAr,
                    color = nightGoldPrimary,
                    fontSize = 12.sp,
                    fontWeight = FontWeight.SemiBold,
                    fontFamily = cairoFontFamily,
                )
            }
            // The 28dp size shrinks the button's touch area below the IconButton default. The tap
            // goes straight to onClose and never through onToggle.
            IconButton(
                onClick = onClose,
                modifier = Modifier.size(28.dp),
            ) {
                Icon(
                    imageVector = Icons.Rounded.Close,
                    contentDescription = "إغلاق الأذكار",
                    modifier = Modifier.size(16.dp),
                    tint = nightTextSecondary,
                )
            }
        }

        Spacer(modifier = Modifier.height(8.dp))

        // The Arabic text is drawn 3sp larger than fontSize, but its line height is scaled from
        // the unenlarged value. For example, fontSize 16 gives 19sp text with a 30.4sp line
        // height.
        Text(
            text = arabicText,
            modifier = Modifier.fillMaxWidth(),
            color = nightTextPrimary,
            fontSize = (fontSize + 3f).sp,
            fontFamily = amiriFontFamily,
            textAlign = TextAlign.Center,
            lineHeight = (fontSize * 1.9f).sp,
        )

        Spacer(modifier = Modifier.height(6.dp))

        Text(
            text = subtitle,
            modifier = Modifier.fillMaxWidth(),
            color = nightEmerald,
            fontSize = 11.sp,
            fontFamily = cairoFontFamily,
            textAlign = TextAlign.Center,
        )

        Spacer(modifier = Modifier.height(12.dp))

        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Clipping before clickable keeps the ripple inside the circle. The count in the label
            // is shown exactly as passed and changes only when the caller supplies a new one. The
            // test tag lets UI tests locate this button.
            Surface(
                modifier = Modifier
                    .clip(CircleShape)
                    .clickable { onTasbihClick() }
                    .testTag("overlay_expanded_tasbih_button"),
                shape = CircleShape,
                color = nightGoldPrimary,
            ) {
                Text(
                    text = "تسبيح ($count) +",
                    modifier = Modifier.padding(horizontal = 14.dp, vertical = 7.dp),
                    color = nightBackground,
                    fontSize = 12.sp,
                    fontWeight = FontWeight.Bold,
                    fontFamily = cairoFontFamily,
                )
            }

            // Padding is applied after clickable, so the padded area is part of the touch target,
            // while the clip keeps the ripple circular.
            Text(
                text = "طي",
                modifier = Modifier
                    .clip(CircleShape)
                    .clickable { onToggle() }
                    .padding(horizontal = 10.dp, vertical = 6.dp),
                color = nightTextSecondary,
                fontSize = 12.sp,
                fontFamily = cairoFontFamily,
            )
        }

        Spacer(modifier = Modifier.height(8.dp))

        // The faint track is drawn across the full width first and the solid bar after it, so the
        // bar paints on top. Both strokes are as thick as the canvas is tall.
        Canvas(
            modifier = Modifier
                .fillMaxWidth()
                .height(2.5.dp),
            onDraw = {
                drawLine(
                    color = nightGoldPrimary.copy(alpha = 0.25f),
                    start = androidx.compose.ui.geometry.Offset(0f, 0f),
                    end = androidx.compose.ui.geometry.Offset(size.width, 0f),
                    strokeWidth = size.height,
                )
                drawLine(
                    color = nightGoldPrimary,
                    start = androidx.compose.ui.geometry.Offset(0f, 0f),
                    end = androidx.compose.ui.geometry.Offset(
                        size.width * progress.coerceIn(0f, 1f),
                        0f,
                    ),
                    strokeWidth = size.height,
                )
            },
        )
    }
}
