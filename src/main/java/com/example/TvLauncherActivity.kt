/*
 * Defines a private composable lambda that draws a bold, padded Arabic label in the current
 * MaterialTheme's onPrimary color and titleMedium text style.
 */
package com.example

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

/**
 * A lambda value can be passed where a composable content slot is expected; onPrimary only
 * contrasts when the label is drawn over a primary-colored surface.
 */
private val openMushafNowLabel: @Composable () -> Unit = {
    Text(
        text = "فتح المصحف الآن",
        modifier = Modifier.padding(horizontal = 22.dp, vertical = 10.dp),
        color = MaterialTheme.colorScheme.onPrimary,
        fontWeight = FontWeight.Bold,
        style = MaterialTheme.typography.titleMedium
    )
}
