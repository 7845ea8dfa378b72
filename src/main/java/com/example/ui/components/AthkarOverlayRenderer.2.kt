/*
 * Draws the athkar overlay as either a compact animated body or an expanded card, switching
 * between them with AnimatedContent keyed on a remembered isBubbleExpanded flag. One infinite
 * transition produces four looping values (glow, pulse, rotation, shimmer). These, together with a
 * one-time entry progress, feed only the compact body. Compact taps go through handleTap, which
 * picks among toggling the card, onMiniBarTap and onTap according to style.animationType and
 * isMiniBar.
 */
package com.example.ui.components

import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import androidx.compose.ui.platform.LocalHapticFeedback
import com.example.domain.model.AthkarOverlayStyle
import com.example.domain.model.OverlayAnimationType

@Composable
fun AthkarOverlayRenderer(
    style: AthkarOverlayStyle,
    tasbihArabicText: String,
    tasbihReadingEquivalent: String,
    currentTasbihWeight: Float,
    tasbihCurrentCount: Int,
    overlayMaxWidth: Float,
    backgroundColor: Color,
    textColor: Color,
    feedbackEnabled: Boolean,
    isMiniBar: Boolean,
    onTap: () -> Unit,
    onDismiss: () -> Unit,
    onMiniBarTap: () -> Unit
) {
    val haptics = LocalHapticFeedback.current

    var dragOffset by remember { mutableFloatStateOf(0f) }
    // Only handleTap flips this, and only for the ghost bubble style; it resets whenever the
    // composable leaves composition.
    var isBubbleExpanded by remember { mutableStateOf(false) }

    val entryAnimation = remember { Animatable(0f) }
    // Keyed on Unit, so the 0 to 1 entry animation over 300 ms runs once per entry into
    // composition, not on recomposition.
    LaunchedEffect(Unit) {
        entryAnimation.animateTo(1f, tween(300))
    }

    val transition = rememberInfiniteTransition()
    // Reverse makes glow go 0.4 to 1 and back, a full cycle every 3000 ms; the pulse below goes 1
    // to 1.08 to 1 every 2400 ms.
    val glowAlpha by transition.animateFloat(
        initialValue = 0.4f,
        targetValue = 1f,
        animationSpec = infiniteRepeatable(tween(1500), RepeatMode.Reverse)
    )
    val pulseScale by transition.animateFloat(
        initialValue = 1f,
        targetValue = 1.08f,
        animationSpec = infiniteRepeatable(tween(1200), RepeatMode.Reverse)
    )
    // Restart jumps back to 0 after reaching 360, giving one full turn every 8000 ms; shimmer
    // likewise sweeps 0 to 1 every 2000 ms.
    val rotation by transition.animateFloat(
        initialValue = 0f,
        targetValue = 360f,
        animationSpec = infiniteRepeatable(tween(8000), RepeatMode.Restart)
    )
    val shimmerOffset by transition.animateFloat(
        initialValue = 0f,
        targetValue = 1f,
        animationSpec = infiniteRepeatable(tween(2000), RepeatMode.Restart)
    )

    // Ghost bubbles toggle their expanded card; a collapsed mini bar gets its own tap action.
    fun handleTap() {
        if (feedbackEnabled) {
            haptics.performHapticFeedback(HapticFeedbackType.TextHandleMove)
        }
        // The early return means a ghost bubble tap never reaches onTap.
        if (style.animationType == OverlayAnimationType.GHOST_TOUCH_BUBBLE) {
            isBubbleExpanded = !isBubbleExpanded
            return
        }
        // For the mini bar style with isMiniBar false, the tap calls onMiniBarTap; when isMiniBar
        // is true it falls through to onTap.
        if (style.animationType == OverlayAnimationType.QUICK_TASBIH_MINI_BAR && !isMiniBar) {
            onMiniBarTap()
            return
        }
        onTap()
    }

    AnimatedContent(targetState = isBubbleExpanded) { expanded ->
        if (expanded) {
            ExpandedOverlayCard(
                style,
                tasbihArabicText,
                tasbihReadingEquivalent,
                currentTasbihWeight,
                tasbihCurrentCount,
                overlayMaxWidth,
                backgroundColor,
                textColor,
                {
                    // Repeats the haptic gate from handleTap, because this callback bypasses it.
                    if (feedbackEnabled) {
                        haptics.performHapticFeedback(HapticFeedbackType.TextHandleMove)
                    }
                    onMiniBarTap()
                },
                onTap,
                onDismiss
            )
        } else {
            // Reading entryAnimation.value here recomposes the compact body on every entry frame.
            CompactStyleBody(
                style,
                tasbihArabicText,
                currentTasbihWeight,
                tasbihCurrentCount,
                entryAnimation.value,
                glowAlpha,
                pulseScale,
                rotation,
                shimmerOffset,
                overlayMaxWidth,
                backgroundColor,
                textColor,
                ::handleTap
            )
        }
    }
}
