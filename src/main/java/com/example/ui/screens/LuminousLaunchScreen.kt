/*
 * The launch canvas drawn over the shell at start: a glowing mark and a short progress line. After
 * a brief pause it reports ready through onReady and fades itself out, so the portal beneath is
 * seen. completedRequests is the number of start-up requests the shell has seen finish; it is
 * shown under the progress line while it is above zero.
 */
package com.example.ui.screens

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Icon
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import com.example.ui.icons.NoorIcons
import com.example.ui.theme.LocalNoorColors
import kotlinx.coroutines.delay

@Composable
fun LuminousLaunchScreen(
    completedRequests: Int,
    onReady: () -> Unit
) {
    val colors = LocalNoorColors.current
    var visible by rememberSaveable { mutableStateOf(true) }
    LaunchedEffect(Unit) {
        if (visible) {
            delay(1_200)
            visible = false
        }
        onReady()
    }
    AnimatedVisibility(visible = visible, exit = fadeOut(tween(420))) {
        Box(
            modifier = Modifier.fillMaxSize().background(colors.backgroundPrimary).testTag("luminous_launch"),
            contentAlignment = Alignment.Center
        ) {
            Column(horizontalAlignment = Alignment.CenterHorizontally, verticalArrangement = Arrangement.spacedBy(16.dp)) {
                Icon(NoorIcons.portalMihrab, contentDescription = null, tint = colors.goldPrimary, modifier = Modifier.size(84.dp))
                LinearProgressIndicator(modifier = Modifier.width(140.dp), color = colors.goldPrimary, trackColor = colors.glassBorder)
                if (completedRequests > 0) {
                    Text("اكتمل $completedRequests", color = colors.textSecondary, style = MaterialTheme.typography.bodySmall)
                }
            }
        }
    }
}
