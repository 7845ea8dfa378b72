/*
 * Builds named ImageVector icons on a 24 by 24 dp canvas whose viewport matches it, so one path
 * unit equals one dp.
 */
package com.example.ui.icons

import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.unit.dp

private fun noorVector(
    name: String,
    block: ImageVector.Builder.() -> Unit
): ImageVector {
    return ImageVector.Builder(
        name = name,
        defaultWidth = 24.dp,
        defaultHeight = 24.dp,
        viewportWidth = 24f,
        viewportHeight = 24f
    ).apply(block).build()
}
