/*
 * Draws an 18 dp rounded share icon, tinted with the emerald accent from the supplied extended
 * colours, and is called as a composable through invoke().
 */
package com.example.ui.screens

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Share
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.example.ui.theme.NoorExtendedColors

@Suppress("FunctionName")
internal class ShareCardIcon(private val noorColors: NoorExtendedColors) {
    @Composable
    operator fun invoke() {
        // The content description is a fixed Arabic string, so screen readers announce the same
        // label whatever the device locale.
        Icon(
            imageVector = Icons.Rounded.Share,
            contentDescription = "مشاركة بطاقة الآية",
            modifier = Modifier.size(18.dp),
            tint = noorColors.emeraldAccent
        )
    }
}
