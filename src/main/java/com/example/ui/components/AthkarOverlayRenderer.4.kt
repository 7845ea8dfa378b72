/*
 * Renders a one-line overlay pill that can open into a larger card showing the title and a
 * subtitle. CompactStyleBody chooses between a fixed pill with a gold accent bar and a tappable
 * pill. The tappable path keeps one local expanded flag that decides which of the two stacked
 * children is visible. ExpandedOverlayCard gets three callbacks from it, and each one clears that
 * flag. Both paths use the same container and border colors, primary text color and Amiri font.
 */
package com.example.ui.components

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.example.domain.model.AthkarOverlayStyle
import com.example.ui.theme.AmiriFontFamily
import com.example.ui.theme.NightGoldPrimary
import com.example.ui.theme.NightTextPrimary

/**
 * When showAccentBar is true the pill is static and the subtitle and secondarySize never reach the
 * screen; they appear only when the pill is tapped open on the other path.
 */
@Composable
fun CompactStyleBody(
    style: AthkarOverlayStyle,
    text: String,
    subtitle: String,
    textSize: Float,
    secondarySize: Float,
    containerColor: Color,
    borderColor: Color,
    showAccentBar: Boolean
) {
    // The accent variant returns before any state is remembered, so it has no expanded flag and
    // cannot open the card.
    if (showAccentBar) {
        Surface(
            shape = CircleShape,
            color = containerColor,
            border = BorderStroke(1.dp, borderColor)
        ) {
            Row(
                modifier = Modifier.padding(horizontal = 12.dp, vertical = 9.dp),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Thin gold accent bar in front of the text
                Box(
                    modifier = Modifier
                        .width(3.dp)
                        .height(22.dp)
                        .background(NightGoldPrimary, CircleShape)
                )
                // The Surface around this row has no width cap, so long text first widens the pill
                // up to the parent's constraints and only then ends in an ellipsis.
                Text(
                    text = text,
                    color = NightTextPrimary,
                    fontSize = textSize.sp,
                    fontFamily = AmiriFontFamily,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis
                )
            }
        }
        return
    }
    // The state is keyed on text, so a new phrase creates a fresh false flag and shows the pill
    // again instead of opening already expanded.
    var expanded by remember(text) { mutableStateOf(false) }
    // Both children are placed at the same spot in this Box; because their visible values are
    // opposites, one animates in while the other animates out.
    Box {
        AnimatedVisibility(visible = !expanded) {
            // The 200dp cap makes long phrases end in an ellipsis in the pill, and a tap anywhere
            // on the pill sets expanded.
            Surface(
                modifier = Modifier
                    .widthIn(max = 200.dp)
                    .clickable(onClick = { expanded = true }),
                shape = CircleShape,
                color = containerColor,
                border = BorderStroke(1.dp, borderColor)
            ) {
                Text(
                    text = text,
                    modifier = Modifier.padding(horizontal = 12.dp, vertical = 7.dp),
                    color = NightTextPrimary,
                    fontSize = textSize.sp,
                    fontFamily = AmiriFontFamily,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis
                )
            }
        }
        // Tapping the body, the subtitle or the handle gives the same result, because all three
        // callbacks set expanded back to false.
        AnimatedVisibility(visible = expanded) {
            ExpandedOverlayCard(
                style = style,
                title = text,
                subtitle = subtitle,
                fontSize = textSize,
                index = 0,
                secondarySize = secondarySize,
                containerColor = containerColor,
                borderColor = borderColor,
                onClick = { expanded = false },
                onSecondaryClick = { expanded = false },
                onDismiss = { expanded = false }
            )
        }
    }
}

@Composable
private fun ExpandedOverlayCard(
    style: AthkarOverlayStyle,
    title: String,
    subtitle: String,
    fontSize: Float,
    index: Int,
    secondarySize: Float,
    containerColor: Color,
    borderColor: Color,
    onClick: () -> Unit,
    onSecondaryClick: () -> Unit,
    onDismiss: () -> Unit
) {
    // The card is 260 to 320dp wide, wider than the pill's 200dp cap. The title has no line limit
    // here, so the full phrase wraps instead of being cut short.
    Surface(
        modifier = Modifier
            .widthIn(min = 260.dp, max = 320.dp)
            .shadow(12.dp, RoundedCornerShape(24.dp)),
        shape = RoundedCornerShape(24.dp),
        color = containerColor,
        border = BorderStroke(1.2.dp, borderColor)
    ) {
        // This clickable covers the whole padded body. The subtitle and the handle have their own
        // clickable modifiers, which handle taps inside their own bounds.
        Column(
            modifier = Modifier
                .clickable(onClick = onClick)
                .padding(horizontal = 18.dp, vertical = 14.dp),
            verticalArrangement = Arrangement.spacedBy(6.dp)
        ) {
            Text(
                text = title,
                color = NightTextPrimary,
                fontSize = fontSize.sp,
                fontFamily = AmiriFontFamily
            )
            // The subtitle sets no font family, so it uses the default font, not Amiri, and is
            // sized by secondarySize.
            Text(
                text = subtitle,
                modifier = Modifier.clickable(onClick = onSecondaryClick),
                color = NightTextPrimary,
                fontSize = secondarySize.sp
            )
            // Small gold handle that closes the card
            Box(
                modifier = Modifier
                    .align(Alignment.End)
                    .width(24.dp)
                    .height(3.dp)
                    .background(NightGoldPrimary, CircleShape)
                    .clickable(onClick = onDismiss)
            )
        }
    }
}
