/*
 * The body of one name card in AsmaRowItem: the favourite star, the name and its meaning. The star
 * reports only the entry id through onToggleFavorite; whether it is filled comes from isFavorite.
 */
package com.example.ui.screens

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Star
import androidx.compose.material.icons.rounded.StarBorder
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.style.TextAlign
import com.example.data.local.AsmaAllahEntry
import com.example.ui.theme.NoorExtendedColors
import com.example.ui.theme.amiriFontFamily

/**
 * The star, name and meaning are emitted with no wrapping layout, so the caller's scope decides
 * how they stack. The name and meaning each fill that width and centre their text.
 */
@Composable
internal fun AsmaCardContent(
    name: AsmaAllahEntry,
    noorColors: NoorExtendedColors,
    onToggleFavorite: (Int) -> Unit,
    isFavorite: Boolean,
) {
    // The tag embeds the entry id, so id 7 gives "asma_favorite_7" and each card's star can be
    // found on its own in UI tests. A click does not change isFavorite here; the star only redraws
    // once the caller passes a new value.
    IconButton(
        onClick = { onToggleFavorite(name.id) },
        modifier = Modifier.testTag("asma_favorite_${name.id}"),
    ) {
        // Icon and tint both switch on isFavorite: a gold filled star when set, a secondary-colour
        // outline otherwise. The content description stays the same in both states.
        Icon(
            imageVector = if (isFavorite) Icons.Rounded.Star else Icons.Rounded.StarBorder,
            contentDescription = "تبديل المفضلة",
            tint = if (isFavorite) noorColors.goldPrimary else noorColors.textSecondary,
        )
    }
    // Copying titleLarge keeps the theme's size and other attributes and swaps only the font
    // family to Amiri.
    Text(
        text = name.nameArabic,
        color = noorColors.goldPrimary,
        style = MaterialTheme.typography.titleLarge.copy(fontFamily = amiriFontFamily),
        textAlign = TextAlign.Center,
        modifier = Modifier.fillMaxWidth(),
    )
    Text(
        text = name.meaningArabic,
        color = noorColors.textSecondary,
        style = MaterialTheme.typography.bodySmall,
        textAlign = TextAlign.Center,
        modifier = Modifier.fillMaxWidth(),
    )
}
