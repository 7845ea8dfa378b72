/*
 * Describes one navigation destination: route key, Arabic label and icon.
 */
package com.example.ui.components

import androidx.compose.ui.graphics.vector.ImageVector

data class LuminousRealmDestination(
    val route: String,
    val labelArabic: String,
    val icon: ImageVector,
)
