/*
 * Holds two fixed composable lambdas with no parameters or state, so every call draws the same
 * content. One is a small gold crescent-moon badge and the other is a grey close icon sized for a
 * compact button.
 */
package com.example.ui.components

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Close
import androidx.compose.material.icons.rounded.NightsStay
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.example.ui.theme.NightGoldPrimary
import com.example.ui.theme.NightTextSecondary

/**
 * Holds stable lambda instances for AthkarOverlayRenderer.
 */
internal object AthkarOverlayRendererContents {
    /**
     * The Box has no size modifier, so it wraps the 18dp icon, and the centering only takes effect
     * when the caller's constraints give it more room.
     */
    internal val crescentMoonBadge: @Composable () -> Unit = { Box(
        contentAlignment = Alignment.Center
    ) { // Centered crescent moon icon
        Icon(
            imageVector = Icons.Rounded.NightsStay,
            contentDescription = null,
            modifier = Modifier.size(18.dp),
            tint = NightGoldPrimary
        ) } }

    /**
     * Unlike the moon badge, this icon carries an Arabic content description, so accessibility
     * services announce it. Its size and tint are set directly because no wrapping container
     * applies them.
     */
    internal val closeIcon: @Composable () -> Unit = { Icon(
        imageVector = Icons.Rounded.Close,
        contentDescription = "إخفاء الذكر"
        ,
        modifier = Modifier.size(16.dp),
        tint = NightTextSecondary
    ) }
}
