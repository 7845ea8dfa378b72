/*
 * Draws a compact on-screen overlay for one piece of text and picks its layout and motion from the
 * style's animation type. The caller passes a general progress value and several phase values
 * (pulse, orbit, breath, shine, progress), and this code only reads them. On each recomposition it
 * turns them into offsets, scales, corner radii, alphas and canvas geometry. Only the island width
 * and the tasbih bounce keep their own animated state, and the bubble group also keeps a timed
 * tooltip flag. Every branch sends taps to the single onClick callback, and tapCount is only shown
 * or used to choose a highlight colour.
 */
package com.example.ui.components

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.animateDpAsState
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.spring
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.CheckCircle
import androidx.compose.material.icons.rounded.NightsStay
import androidx.compose.material.icons.rounded.Star
import androidx.compose.material.icons.rounded.TouchApp
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clipToBounds
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shadow
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.example.domain.model.AthkarOverlayStyle
import com.example.domain.model.OverlayAnimationType
import com.example.ui.theme.AmiriFontFamily
import com.example.ui.theme.NightBackground
import com.example.ui.theme.NightEmerald
import com.example.ui.theme.NightGoldPrimary
import com.example.ui.theme.NightGoldSoft
import com.example.ui.theme.NightTextPrimary
import com.example.ui.theme.NightTextSecondary

import kotlin.math.PI
import kotlin.math.cos
import kotlin.math.roundToInt
import kotlin.math.sin

import kotlinx.coroutines.delay

// Renders the compact overlay body that matches the style's animation type.
@Composable
private fun CompactStyleBody(
    style: AthkarOverlayStyle,
    text: String,
    fontSize: Float,
    tapCount: Int,
    animationValue: Float,
    pulsePhase: Float,
    orbitPhase: Float,
    breathPhase: Float,
    shinePhase: Float,
    progressPhase: Float,
    bgColor: Color,
    borderColor: Color,
    onClick: () -> Unit
) {
    // Negative values are clamped away, but overshoot up to 1.15 is kept, so values derived from
    // this can go slightly past their resting value. For example, at 1.15 the TOP_NOTCH_DROP
    // offset is -28 * (1 - 1.15) = 4.2 px below rest.
    val progress = animationValue.coerceIn(0f, 1.15f)

    // Each branch groups animation types that share one layout and differ only in a few derived
    // transforms. Because this when is a statement, any animation type not listed in a branch
    // renders nothing.
    when (style.animationType) {
        OverlayAnimationType.FROSTED_GLASS_PILL,
        OverlayAnimationType.TOP_NOTCH_DROP,
        OverlayAnimationType.MICRO_BOTTOM_BAR,
        OverlayAnimationType.AMBIENT_CARD,
        OverlayAnimationType.SMART_BOTTOM_PILL -> {
            // The offset is in pixels because graphicsLayer translation is in px. TOP_NOTCH_DROP
            // starts 28 px above rest and MICRO_BOTTOM_BAR starts 28 px below it, and both settle
            // at 0. At progress 0.5 the offsets are -14 and 14.
            val dropOffset = when (style.animationType) {
                OverlayAnimationType.TOP_NOTCH_DROP -> (-28f * (1f - progress))
                OverlayAnimationType.MICRO_BOTTOM_BAR -> (28f * (1f - progress))
                else -> 0f
            }
            // AMBIENT_CARD grows from 92% to full size: progress 0 gives 0.92, 0.5 gives 0.96, and
            // 1 gives 1.0.
            val cardScale = if (style.animationType == OverlayAnimationType.AMBIENT_CARD) {
                0.92f + (0.08f * progress)
            } else {
                1f
            }
            // graphicsLayer comes before clickable in the chain, so the touch area moves and
            // scales with the drawn card.
            Surface(
                modifier = Modifier
                    .widthIn(max = 285.dp)
                    .graphicsLayer {
                        translationY = dropOffset
                        scaleX = cardScale
                        scaleY = cardScale
                    }
                    .clickable(onClick = onClick),
                shape = if (style.animationType == OverlayAnimationType.AMBIENT_CARD) {
                    RoundedCornerShape(22.dp)
                } else {
                    CircleShape
                },
                color = bgColor,
                border = BorderStroke(1.dp, borderColor),
                shadowElevation = 6.dp
            ) {
                Box(modifier = Modifier.padding(horizontal = 20.dp, vertical = 12.dp), contentAlignment = Alignment.Center) {
                    // Long text is capped at three centred lines and then ellipsized, so the card
                    // height stays bounded.
                    Text(text = text, color = NightTextPrimary, fontSize = fontSize.sp, fontFamily = AmiriFontFamily, maxLines = 3, textAlign = TextAlign.Center, overflow = TextOverflow.Ellipsis)
                }
            }
        }

        OverlayAnimationType.DYNAMIC_ISLAND_EXPAND,
        OverlayAnimationType.ADAPTIVE_SMART_MODE,
        OverlayAnimationType.LIQUID_MORPH -> {
            // The target width switches between a collapsed 44 dp and an expanded 270 dp once
            // progress passes 0.35. A damping ratio of 0.58 lets the spring overshoot, which gives
            // the expansion a bounce. The result is only a maximum width, so short text can leave
            // the surface narrower.
            val containerWidth by animateDpAsState(targetValue = if (progress > 0.35f) 270.dp else 44.dp, animationSpec = spring(dampingRatio = 0.58f, stiffness = 320f), label = "island_w")
            // LIQUID_MORPH corners tighten as progress rises: 28 dp at 0, 25 dp at 0.5 and 22 dp
            // at 1. The result is clamped to the range 18 to 28 dp, and the other two types keep a
            // fixed 26 dp.
            val radius = if (style.animationType == OverlayAnimationType.LIQUID_MORPH) (28f - (progress * 6f)).dp.coerceIn(18.dp, 28.dp) else 26.dp
            // The 44 dp minimum width keeps a tappable circle while the width spring is at its
            // collapsed value.
            Surface(
                modifier = Modifier.widthIn(min = 44.dp, max = containerWidth).clickable(onClick = onClick),
                shape = RoundedCornerShape(radius),
                color = bgColor,
                border = BorderStroke(1.dp, borderColor),
                shadowElevation = 8.dp
            ) {
                Box(modifier = Modifier.padding(horizontal = 14.dp, vertical = 10.dp), contentAlignment = Alignment.Center) {
                    Text(text = text, color = NightTextPrimary, fontSize = fontSize.sp, fontFamily = AmiriFontFamily, maxLines = 2, overflow = TextOverflow.Ellipsis, textAlign = TextAlign.Center)
                }
            }
        }

        OverlayAnimationType.SPLIT_ISLAND -> {
            // The gap between the icon circle and the text pill opens from 0 to 10 dp as progress
            // goes from 0 to 1, reaching 11.5 dp at the 1.15 cap. The whole row shares one click
            // handler.
            Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy((progress * 10f).dp), modifier = Modifier.clickable(onClick = onClick)) {
                Surface(shape = CircleShape, color = bgColor, border = BorderStroke(1.dp, borderColor), modifier = Modifier.size(38.dp)) {
                    Box(modifier = Modifier, contentAlignment = Alignment.Center) { Icon(imageVector = Icons.Rounded.NightsStay, contentDescription = null, tint = NightGoldPrimary, modifier = Modifier.size(16.dp)) }
                }
                // The text pill is limited to 220 dp and one line, so long text is ellipsized
                // rather than making the row taller.
                Surface(shape = CircleShape, color = bgColor, border = BorderStroke(1.dp, borderColor), modifier = Modifier.widthIn(min = 0.dp, max = 220.dp)) {
                    Text(text = text, modifier = Modifier.padding(horizontal = 14.dp, vertical = 8.dp), color = NightTextPrimary, fontSize = fontSize.sp, fontFamily = AmiriFontFamily, overflow = TextOverflow.Ellipsis, maxLines = 1)
                }
            }
        }

        OverlayAnimationType.SILENT_BREATH_TIMER -> {
            // This treatment ignores the text parameter and draws a breathing ring around a fixed
            // label.
            Box(modifier = Modifier.size(72.dp).clickable(onClick = onClick), contentAlignment = Alignment.Center) {
                Canvas(modifier = Modifier.fillMaxSize()) {
                    // The radius is 36% of the box's smaller side, scaled by breathPhase. In the
                    // 72 dp box, breathPhase 1 gives about 25.9 dp and a halo of about 32.4 dp,
                    // which fits inside the 36 dp half-width. breathPhase 0 collapses all three
                    // circles to nothing.
                    val r = size.minDimension * 0.36f * breathPhase
                    // Draw order matters: the soft halo goes first, then the near-opaque fill
                    // covers its centre, then the gold outline goes on top.
                    drawCircle(brush = Brush.radialGradient(colors = listOf(NightGoldPrimary.copy(alpha = 0.40f), Color.Transparent)), radius = r * 1.25f)
                    drawCircle(color = NightBackground.copy(alpha = 0.90f), radius = r)
                    drawCircle(color = NightGoldPrimary, radius = r, style = Stroke(width = 1.8.dp.toPx()))
                }
                Text(text = "اذكر الله", color = NightGoldSoft, fontSize = 11.sp, fontFamily = AmiriFontFamily)
            }
        }

        OverlayAnimationType.SOFT_GLOW_PULSE -> {
            Box(contentAlignment = Alignment.Center) {
                // The glow canvas has a fixed 270 by 52 dp size and sits centred behind the pill
                // in the same Box, so it spreads beyond the pill's edges.
                Canvas(modifier = Modifier.size(270.dp, 52.dp)) {
                    val glowRadius = 30.dp.toPx()
                    // Glow alpha scales linearly with pulsePhase, so the glow disappears
                    // completely at pulsePhase 0.
                    this.drawRoundRect(brush = Brush.radialGradient(colors = listOf(NightGoldPrimary.copy(alpha = 0.35f * pulsePhase), Color.Transparent)), cornerRadius = CornerRadius(glowRadius, glowRadius))
                }
                // Border alpha runs from 0.35 to 0.80 with pulsePhase, for example 0.575 at 0.5,
                // so the outline stays visible even when the glow is gone.
                Surface(shape = CircleShape, color = bgColor, border = BorderStroke(1.2.dp, NightGoldPrimary.copy(alpha = 0.35f + (0.45f * pulsePhase))), modifier = Modifier.widthIn(max = 260.dp).clickable(onClick = onClick)) {
                    Row(modifier = Modifier.padding(horizontal = 16.dp, vertical = 9.dp), horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.CenterVertically) {
                        Icon(imageVector = Icons.Rounded.NightsStay, contentDescription = null, tint = NightGoldPrimary, modifier = Modifier.size(16.dp))
                        Text(text = text, color = NightTextPrimary, fontSize = fontSize.sp, fontFamily = AmiriFontFamily, overflow = TextOverflow.Ellipsis, maxLines = 1)
                    }
                }
            }
        }

        OverlayAnimationType.QUICK_TASBIH_MINI_BAR -> {
            // The pill shrinks to 94% on every third tap (3, 6, 9 and so on) and springs back to
            // full size on the next tap. A count of 0 is excluded so that the initial state is not
            // highlighted. The same condition turns the border and icon emerald.
            val bounce by animateFloatAsState(targetValue = if (tapCount > 0 && tapCount % 3 == 0) 0.94f else 1f, animationSpec = spring(dampingRatio = 0.55f), label = "tasbih_cycle")
            Surface(shape = CircleShape, color = bgColor, border = BorderStroke(1.dp, if (tapCount > 0 && tapCount % 3 == 0) NightEmerald else borderColor), modifier = Modifier.graphicsLayer { scaleX = bounce; scaleY = bounce }.clickable(onClick = onClick)) {
                Box(modifier = Modifier.padding(horizontal = 14.dp, vertical = 10.dp), contentAlignment = Alignment.Center) {
                    Row(horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.CenterVertically) {
                        Icon(imageVector = Icons.Rounded.CheckCircle, contentDescription = null, tint = if (tapCount > 0 && tapCount % 3 == 0) NightEmerald else NightGoldPrimary, modifier = Modifier.size(18.dp))
                        // The label shows the text followed by the running count. No maxLines is
                        // set here, so long text can wrap.
                        Text(text = "$text • $tapCount", color = NightTextPrimary, fontSize = fontSize.sp, fontFamily = AmiriFontFamily, overflow = TextOverflow.Ellipsis)
                    }
                }
            }
        }

        OverlayAnimationType.RTL_ELASTIC_SLIDE,
        OverlayAnimationType.SIDE_ORIGAMI_UNFOLD,
        OverlayAnimationType.EDGE_LIGHT_STREAK,
        OverlayAnimationType.MAGNETIC_EDGE_PILL,
        OverlayAnimationType.EDGE_TAB_SLIDE,
        OverlayAnimationType.TRANSLUCENT_SIDE_DOCK -> {
            // SIDE_ORIGAMI_UNFOLD turns around the Y axis from 75 degrees at progress 0 to flat at
            // 1, for example 30 degrees at progress 0.6.
            val origamiYaw = if (style.animationType == OverlayAnimationType.SIDE_ORIGAMI_UNFOLD) (75f * (1f - progress)) else 0f
            // The slide is in screen pixels toward the right, whatever the layout direction. It
            // starts 90 px out and is 45 px at progress 0.5. At the 1.15 cap it goes 13.5 px past
            // rest.
            val slide = if (style.animationType == OverlayAnimationType.RTL_ELASTIC_SLIDE || style.animationType == OverlayAnimationType.EDGE_TAB_SLIDE) ((1f - progress) * 90f) else 0f
            // The copy replaces any alpha bgColor already had, so TRANSLUCENT_SIDE_DOCK is more
            // see-through than the other side styles.
            val alpha = if (style.animationType == OverlayAnimationType.TRANSLUCENT_SIDE_DOCK) 0.78f else 0.94f
            // The large 20 dp radius is on the start corners and the tight 6 dp radius is on the
            // end corners, so the card looks docked against one side.
            val shape = RoundedCornerShape(20.dp, 6.dp, 6.dp, 20.dp)
            Surface(
                shape = shape,
                color = bgColor.copy(alpha = alpha),
                border = BorderStroke(1.dp, borderColor),
                modifier = Modifier
                    .widthIn(max = 240.dp)
                    .graphicsLayer {
                        rotationY = origamiYaw
                        translationX = slide
                        // Camera distance is scaled by density so the perspective of the Y
                        // rotation looks the same across screen densities.
                        cameraDistance = 12f * density
                    }
                    .clickable(onClick = onClick)
            ) {
                Row(modifier = Modifier.padding(horizontal = 14.dp, vertical = 10.dp), verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    Icon(imageVector = Icons.Rounded.Star, contentDescription = null, tint = NightGoldPrimary, modifier = Modifier.size(14.dp))
                    Text(text = text, color = NightTextPrimary, fontSize = fontSize.sp, fontFamily = AmiriFontFamily, overflow = TextOverflow.Ellipsis)
                }
            }
        }

        OverlayAnimationType.MAGNETIC_CHAT_HEAD,
        OverlayAnimationType.RADIAL_RING_EXPAND,
        OverlayAnimationType.BUBBLE_WITH_TOOLTIP,
        OverlayAnimationType.CRESCENT_MICRO_BADGE,
        OverlayAnimationType.GHOST_TOUCH_BUBBLE,
        OverlayAnimationType.ORBIT_DOT -> {
            // The flag is keyed to style.id, so it goes back to true when a different style is
            // shown.
            var showTooltip by remember(style.id) { mutableStateOf(true) }
            // The effect restarts whenever style.id changes. Only BUBBLE_WITH_TOOLTIP hides the
            // flag after 3000 ms, and for the other types the flag simply stays true.
            LaunchedEffect(style.id) {
                if (style.animationType == OverlayAnimationType.BUBBLE_WITH_TOOLTIP) {
                    showTooltip = true
                    delay(3000)
                    showTooltip = false
                }
            }

            Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                Box(modifier = Modifier.size(48.dp).clickable(onClick = onClick), contentAlignment = Alignment.Center) {
                    Canvas(modifier = Modifier.fillMaxSize()) {
                        // The ring radius is 42% of the 48 dp box, about 20.2 dp, which leaves
                        // room for the orbit dot just outside it.
                        val r = size.minDimension * 0.42f
                        drawCircle(color = NightBackground.copy(alpha = 0.92f), radius = r)
                        drawCircle(color = NightGoldPrimary.copy(alpha = 0.70f), radius = r, style = Stroke(width = 1.6.dp.toPx()))
                        if (style.animationType == OverlayAnimationType.ORBIT_DOT) {
                            // orbitPhase is read as degrees and converted to radians. The dot sits
                            // 3 dp outside the ring. Because canvas y grows downward, a phase of
                            // 90 places the dot directly below the centre.
                            val theta = (orbitPhase.toDouble() * PI) / 180.0
                            val rx = r + 3.dp.toPx()
                            val cx = center.x + rx * cos(theta).toFloat()
                            val cy = center.y + rx * sin(theta).toFloat()
                            drawCircle(color = NightGoldSoft, radius = 3.dp.toPx(), center = Offset(cx, cy))
                        }
                    }
                    // The icon's content description comes from style.nameAr, which makes this the
                    // only element in the body with a non-null description.
                    Icon(
                        imageVector = if (style.animationType == OverlayAnimationType.GHOST_TOUCH_BUBBLE) Icons.Rounded.TouchApp else Icons.Rounded.NightsStay,
                        contentDescription = style.nameAr,
                        tint = NightGoldPrimary,
                        modifier = Modifier.size(20.dp)
                    )
                }

                // && binds tighter than ||, so RADIAL_RING_EXPAND always shows the text and
                // BUBBLE_WITH_TOOLTIP shows it only while the flag is true. The remaining bubble
                // types show only the circle.
                AnimatedVisibility(
                    visible = style.animationType == OverlayAnimationType.RADIAL_RING_EXPAND || style.animationType == OverlayAnimationType.BUBBLE_WITH_TOOLTIP && showTooltip
                ) {
                    // The tooltip is also clickable, so tapping either the bubble or the text
                    // calls the same handler.
                    Surface(shape = RoundedCornerShape(14.dp), color = bgColor, border = BorderStroke(1.dp, borderColor), modifier = Modifier.clickable(onClick = onClick)) {
                        Box(modifier = Modifier.padding(horizontal = 12.dp, vertical = 8.dp), contentAlignment = Alignment.Center) {
                            Text(text = text, color = NightTextPrimary, fontSize = fontSize.sp, fontFamily = AmiriFontFamily, maxLines = 2, overflow = TextOverflow.Ellipsis)
                        }
                    }
                }
            }
        }

        OverlayAnimationType.STAGGERED_WORD_FADE,
        OverlayAnimationType.FRAMELESS_SHADOW_TEXT,
        OverlayAnimationType.SUBTLE_TICKER,
        OverlayAnimationType.BREATHING_TYPOGRAPHY,
        OverlayAnimationType.CALLIGRAPHY_REVEAL -> {
            // The text is split on single spaces, and the split is recomputed only when the text
            // changes. Consecutive spaces produce empty entries, which count as words.
            val words = remember(text) { text.split(" ") }
            // STAGGERED_WORD_FADE shows a number of leading words in proportion to progress,
            // always at least one. For five words, progress 0.5 gives 2.5, which rounds to 3
            // words. At 1.15 the count rounds to 6 and is clamped back to 5.
            val visibleWords = if (style.animationType == OverlayAnimationType.STAGGERED_WORD_FADE) words.take((words.size * progress).roundToInt().coerceIn(1, words.size)).joinToString(" ") else text
            // BREATHING_TYPOGRAPHY alpha follows pulsePhase between 0.5 and 1, so the text never
            // fades out completely.
            val breathAlpha = if (style.animationType == OverlayAnimationType.BREATHING_TYPOGRAPHY) (0.5f + (pulsePhase * 0.5f)) else 1f
            // clipToBounds comes first in the chain, so SUBTLE_TICKER text that slides sideways is
            // cut off at the box edge instead of drawing outside it.
            Box(modifier = Modifier.widthIn(max = 285.dp).clipToBounds().clickable(onClick = onClick).padding(horizontal = 12.dp, vertical = 8.dp), contentAlignment = Alignment.Center) {
                Text(
                    text = visibleWords,
                    color = NightGoldSoft.copy(alpha = breathAlpha),
                    fontSize = (fontSize + 2f).sp,
                    fontFamily = AmiriFontFamily,
                    fontWeight = FontWeight.Bold,
                    textAlign = TextAlign.Center,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1,
                    modifier = Modifier.graphicsLayer {
                        when (style.animationType) {
                            // shinePhase is used directly as a pixel offset, so the caller decides
                            // the ticker's travel range.
                            OverlayAnimationType.SUBTLE_TICKER -> translationX = shinePhase
                            // CALLIGRAPHY_REVEAL stretches the text horizontally from 15% to full
                            // width around the layer's centre. Progress above 1 is capped so the
                            // text never gets wider than normal.
                            OverlayAnimationType.CALLIGRAPHY_REVEAL -> scaleX = progress.coerceIn(0.15f, 1f)
                            else -> Unit
                        }
                    },
                    style = MaterialTheme.typography.titleMedium.copy(shadow = Shadow(color = Color.Black.copy(alpha = 0.85f), offset = Offset(0f, 2f), blurRadius = 8f))
                )
            }
        }

        // Here the bar is filled by progressPhase, not by progress, so the bar and the entry
        // animation can run on separate timelines.
        OverlayAnimationType.PROGRESS_PILL -> {
            Box(modifier = Modifier.widthIn(min = 0.dp, max = 270.dp).clickable(onClick = onClick), contentAlignment = Alignment.Center) {
                Surface(shape = CircleShape, color = bgColor, border = BorderStroke(1.dp, NightGoldPrimary.copy(alpha = 0.20f))) {
                    Column(modifier = Modifier.padding(horizontal = 16.dp, vertical = 8.dp), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
                        Text(text = text, color = NightTextPrimary, fontSize = fontSize.sp, fontFamily = AmiriFontFamily, overflow = TextOverflow.Ellipsis, maxLines = 1)
                        Spacer(modifier = Modifier.height(4.dp))
                        Canvas(modifier = Modifier.fillMaxWidth().height(2.5.dp)) {
                            drawLine(color = NightTextSecondary.copy(alpha = 0.20f), start = Offset(0f, 0f), end = Offset(size.width, 0f), strokeWidth = size.height)
                            // The filled length is the width times progressPhase clamped to 0 to
                            // 1. For example, 0.4 on a 200 px bar fills 80 px, with a rounded end
                            // cap.
                            drawLine(color = NightGoldPrimary, start = Offset(0f, 0f), end = Offset(size.width * progressPhase.coerceIn(0f, 1f), 0f), strokeWidth = size.height, cap = StrokeCap.Round)
                        }
                    }
                }
            }
        }
    }
}
