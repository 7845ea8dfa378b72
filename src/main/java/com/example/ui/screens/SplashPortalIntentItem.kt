/*
 * Renders one tappable card per list index, invoked from a lazy list's item-content lambda: the index
 * picks a route from items, a progress label is built only for the Khatmah route, and the card
 * sits in a bordered Surface that reports its route through onSelectIntent.
 */
package com.example.ui.screens

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp

import com.example.ui.theme.NoorExtendedColors

/** Lazy list item rendering one intent card; the Khatmah card also shows the completed count. */
internal class SplashPortalIntentItem(
    private val items: List<SanctuaryIntentRoute>,
    private val khatmahCompletedCount: Int,
    private val noorColors: NoorExtendedColors,
    private val onSelectIntent: (SanctuaryIntentRoute) -> Unit,
) {
    // Called as item content: items(n) { index -> item(this, index) }.
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // The index must be within items, or this lookup throws.
        val intent = items[index]
        val khatmahProgress = if (intent == SanctuaryIntentRoute.KHATMAH) {
            "$khatmahCompletedCount/٣٠"
        } else {
            // Every other route gets null, so IntentPortalCard receives no secondary label.
            null
        }
        // The click lambda is remembered per callback and route ordinal, so recomposition reuses
        // it until either one changes.
        Surface(
            onClick = remember(onSelectIntent, intent.ordinal) { { onSelectIntent(intent) } },
            modifier = Modifier.width(118.dp).testTag("intent_card_${intent.route}"),
            shape = RoundedCornerShape(22.dp),
            color = noorColors.glassSurface,
            border = BorderStroke(0.8.dp, noorColors.glassBorder),
        ) {
            IntentPortalCard(
                intent = intent,
                secondaryLabel = khatmahProgress,
                noorColors = noorColors,
            )
        }
    }
}
