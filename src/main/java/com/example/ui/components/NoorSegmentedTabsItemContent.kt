/*
 * Draws one pill-shaped segmented tab for an index inside a lazy item scope. The constructor holds
 * the whole item list, the selected index, the colors, the click callback and a test tag prefix.
 * invoke takes the label and the optional icon at that index. Selection sets both the fill color
 * and the content color, and each change animates over 220 ms. A click reports the index back
 * through onSelectTab.
 */
package com.example.ui.components

import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.minimumInteractiveComponentSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.example.ui.theme.NoorExtendedColors

internal class NoorSegmentedTabsItemContent(
    private val items: List<Pair<String, ImageVector?>>,
    private val selectedIndex: Int,
    private val noorColors: NoorExtendedColors,
    private val onSelectTab: (Int) -> Unit,
    private val testTagPrefix: String,
) {
@Composable
operator fun LazyItemScope.invoke(index: Int) {
    val (label, icon) = items[index]
    // At most one tab matches, and a selectedIndex outside the list leaves every tab unselected.
    val selected = index == selectedIndex
    val bgTarget = if (selected) noorColors.goldPrimary else Color.Transparent
    val bgColor by animateColorAsState(
        targetValue = bgTarget,
        animationSpec = tween(220),
        label = "seg_tab_bg_$index"
    )
    // Selected content uses the theme's onPrimary and unselected content uses textSecondary, with
    // the same 220 ms tween as the background.
    val fgTarget = if (selected) MaterialTheme.colorScheme.onPrimary else noorColors.textSecondary
    val fgColor by animateColorAsState(
        targetValue = fgTarget,
        animationSpec = tween(220),
        label = "seg_tab_fg_$index"
    )
    // Keyed on the callback and the index, the remembered lambda stays the same instance across
    // recompositions until either key changes.
    val onClick = remember(onSelectTab, index) { { onSelectTab(index) } }
    // Clipping before clickable keeps the ripple inside the circle, and
    // minimumInteractiveComponentSize enlarges small tabs to the minimum touch size. Test tags
    // take the form prefix_index, for example tabs_2 with the prefix tabs.
    Surface(
        shape = CircleShape,
        color = bgColor,
        modifier = Modifier
            .minimumInteractiveComponentSize()
            .clip(CircleShape)
            .clickable(onClick = onClick)
            .testTag("${testTagPrefix}_$index")
    ) {
        Row(
            modifier = Modifier.padding(horizontal = 14.dp, vertical = 10.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(6.dp),
        ) {
            // With no icon the Row has a single child, so spacedBy adds no leading 6 dp gap.
            if (icon != null) {
                Icon(
                    imageVector = icon,
                    contentDescription = null,
                    modifier = Modifier.size(16.dp),
                    tint = fgColor
                )
            }
            // Long labels are cut to one line with an ellipsis, and the selected tab switches to
            // bold.
            Text(
                text = label,
                color = fgColor,
                fontWeight = if (selected) FontWeight.Bold else FontWeight.Medium,
                style = MaterialTheme.typography.labelLarge,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis
            )
        }
    }
}
}
