/*
 * Draws the favorite star for a surah: a filled star in gold when it is a favorite, and an
 * outlined star in the secondary text color otherwise.
 */
package com.example.ui.screens

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Star
import androidx.compose.material.icons.rounded.StarBorder
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable

import com.example.ui.theme.NoorExtendedColors

internal class FavoriteIconContent(
    private val isFavoriteSurah: Boolean,
    private val noorColors: NoorExtendedColors,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        Icon(
            imageVector = if (isFavoriteSurah) Icons.Rounded.Star else Icons.Rounded.StarBorder,
            contentDescription = if (isFavoriteSurah) {
                "إزالة السورة من المفضلة"
            } else {
                "إضافة السورة للمفضلة"
            },
            tint = if (isFavoriteSurah) noorColors.goldPrimary else noorColors.textSecondary,
        )
    }
}
