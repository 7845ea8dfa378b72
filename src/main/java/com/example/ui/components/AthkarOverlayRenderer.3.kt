/*
 * Draws single-line rows for the compact athkar overlay. Each row shows Amiri text in the night
 * text colour, cut to one line with an ellipsis. The nights and sparkle rows put a small gold icon
 * before the text, and the counter row puts a round gold badge after it. All three are stateless
 * and only read their arguments, so callers choose the row and pass the text size in sp as a
 * Float.
 */
package com.example.ui.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.AutoAwesome
import androidx.compose.material.icons.rounded.NightsStay
import androidx.compose.material3.Icon
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.domain.model.AthkarOverlayStyle
import com.example.domain.model.OverlayAnimationType
import com.example.ui.theme.amiriFontFamily
import com.example.ui.theme.cairoFontFamily
import com.example.ui.theme.nightGoldPrimary
import com.example.ui.theme.nightTextPrimary

// Row contents used by the compact athkar overlay body styles.
@Composable
fun CompactNightsRow(textSize: Float, text: String) {
    Row(
        modifier = Modifier
            .padding(horizontal = 14.dp, vertical = 9.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(8.dp)
    ) {
        // The icon has no content description, so accessibility services skip it and read only the
        // text.
        Icon(
            Icons.Rounded.NightsStay,
            contentDescription = null,
            tint = nightGoldPrimary,
            modifier = Modifier.size(16.dp)
        )
        // One line with an ellipsis keeps the row's height fixed however long the dhikr text is.
        Text(
            text = text,
            color = nightTextPrimary,
            fontFamily = amiriFontFamily,
            fontSize = textSize.sp,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis
        )
    }
}

/**
 * Of the style, only animationType is read, and it sets only the vertical padding.
 */
@Composable
fun CompactSparkleRow(style: AthkarOverlayStyle, textSize: Float, text: String) {
    // The micro bottom bar gets 6dp of vertical padding instead of 9dp, so the row is 6dp shorter
    // in that mode.
    Row(
        modifier = Modifier.padding(
            horizontal = 14.dp,
            vertical = if (style.animationType == OverlayAnimationType.MICRO_BOTTOM_BAR) 6.dp else 9.dp
        ),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(8.dp)
    ) {
        // At 15dp, this icon is 1dp smaller than the one in CompactNightsRow.
        Icon(
            Icons.Rounded.AutoAwesome,
            null,
            tint = nightGoldPrimary,
            modifier = Modifier.size(15.dp)
        )
        Text(
            text,
            color = nightTextPrimary,
            fontFamily = amiriFontFamily,
            fontSize = textSize.sp,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis
        )
    }
}

@Composable
fun CompactCounterRow(textSize: Float, text: String, count: Int) {
    Row(
        modifier = Modifier.padding(horizontal = 14.dp, vertical = 8.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(10.dp)
    ) {
        // Capping the text at 175dp leaves room for the badge, so long text is cut off instead of
        // pushing the badge out of view.
        Text(
            text,
            color = nightTextPrimary,
            fontFamily = amiriFontFamily,
            fontSize = textSize.sp,
            modifier = Modifier.widthIn(max = 175.dp),
            maxLines = 1,
            overflow = TextOverflow.Ellipsis
        )
        // The badge fill is the gold at 22% opacity, behind fully opaque gold text.
        Surface(
            shape = CircleShape,
            color = nightGoldPrimary.copy(alpha = 0.22f)
        ) {
            // The count wraps with % 3, so 7 shows 1 and 3 shows 0. A negative count keeps its
            // sign, so -1 shows -1.
            Text(
                "${count % 3}/٣",
                modifier = Modifier.padding(horizontal = 8.dp, vertical = 3.dp),
                color = nightGoldPrimary,
                fontSize = 12.sp,
                fontWeight = FontWeight.Bold,
                fontFamily = cairoFontFamily
            )
        }
    }
}
