/*
 * Draws one floating overlay whose look comes from AthkarOverlayStyle. The entry animation and the
 * drag state are keyed on style.id, so a new style restarts the fade-in and clears any drag
 * offset. A single infinite transition produces the pulse, rotation, breathing-scale and ticker
 * values, and the expanded content and its helper composables read them. AnimatedContent switches
 * between the expanded card and the collapsed pill based on isExpanded. The collapsed pill takes
 * its label, emoji and accent colour from keyword matching on style strings.
 */
package com.example.ui.components

import androidx.compose.ui.hapticfeedback.HapticFeedback
import androidx.compose.ui.draw.clipToBounds
import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateDpAsState
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.spring
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.scaleIn
import androidx.compose.animation.scaleOut
import androidx.compose.animation.togetherWith
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.detectHorizontalDragGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.AutoAwesome
import androidx.compose.material.icons.rounded.CheckCircle
import androidx.compose.material.icons.rounded.Close
import androidx.compose.material.icons.rounded.NightsStay
import androidx.compose.material.icons.rounded.Star
import androidx.compose.material.icons.rounded.TouchApp
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.clipToBounds
import androidx.compose.ui.draw.scale
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shadow
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalHapticFeedback
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.domain.model.AthkarOverlayStyle
import com.example.domain.model.OverlayAnimationType
import com.example.domain.model.OverlayCurveType
import com.example.ui.theme.NightBackground
import com.example.ui.theme.NightEmerald
import com.example.ui.theme.NightGoldPrimary
import com.example.ui.theme.NightGoldSoft
import com.example.ui.theme.NightTextPrimary
import com.example.ui.theme.NightTextSecondary
import com.example.ui.theme.amiriFontFamily
import com.example.ui.theme.cairoFontFamily
import com.example.ui.theme.hafsQuranFont
import kotlin.math.PI
import kotlin.math.abs
import kotlin.math.cos
import kotlin.math.roundToInt
import kotlin.math.sin
import kotlin.ranges.coerceIn
import kotlinx.coroutines.delay

// Header of the expanded card: the pulsing moon badge with the tasbih counter, the collapse action
// and the close button.
@Composable
private fun OverlayExpandedHeader(
    counter: Int,
    alphaPulse: Float,
    hapticEnabled: Boolean,
    haptic: HapticFeedback,
    onOpenSheet: () -> Unit,
    onDismiss: () -> Unit
) {
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically
    ) {
        Row(
            horizontalArrangement = Arrangement.spacedBy(6.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Box(modifier = Modifier.alpha(alphaPulse)) {
                AthkarOverlayRendererContents.crescentMoonBadge()
            }
            Text(
                text = "تسبيح $counter",
                color = NightGoldPrimary,
                fontSize = 12.sp,
                fontWeight = FontWeight.Bold,
                modifier = Modifier.testTag("overlay_expanded_counter")
            )
        }
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(
                text = "طي",
                modifier = Modifier
                    .clip(CircleShape)
                    .clickable(role = Role.Button) { onOpenSheet() }
                    .padding(horizontal = 10.dp, vertical = 6.dp)
                    .testTag("overlay_expanded_collapse"),
                color = NightTextSecondary,
                fontSize = 12.sp
            )
            Box(
                modifier = Modifier
                    .size(28.dp)
                    .clip(CircleShape)
                    .clickable(role = Role.Button) {
                        if (hapticEnabled) {
                            haptic.performHapticFeedback(HapticFeedbackType.TextHandleMove)
                        }
                        onDismiss()
                    }
                    .testTag("overlay_expanded_dismiss"),
                contentAlignment = Alignment.Center
            ) {
                AthkarOverlayRendererContents.closeIcon()
            }
        }
    }
}

// Tasbih strip of the expanded card: a bead button ringed by the orbiting arc that counts one
// tasbih per tap, beside the dhikr text running as a ticker.
@Composable
private fun OverlayExpandedTasbihStrip(
    style: AthkarOverlayStyle,
    dhikrText: String,
    orbitAngle: Float,
    pulseAlpha: Float,
    tickerShift: Float,
    hapticEnabled: Boolean,
    haptic: HapticFeedback,
    onIncrementTasbih: () -> Unit
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(14.dp))
            .background(NightGoldPrimary.copy(alpha = 0.08f))
            .padding(horizontal = 10.dp, vertical = 6.dp)
            .testTag("overlay_tasbih_strip_${style.id}"),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(10.dp)
    ) {
        Box(
            modifier = Modifier
                .size(36.dp)
                .clip(CircleShape)
                .clickable(role = Role.Button) {
                    if (hapticEnabled) {
                        haptic.performHapticFeedback(HapticFeedbackType.LongPress)
                    }
                    onIncrementTasbih()
                }
                .testTag("overlay_tasbih_increment"),
            contentAlignment = Alignment.Center
        ) {
            Canvas(
                modifier = Modifier
                    .size(36.dp)
                    .graphicsLayer { rotationZ = orbitAngle }
            ) {
                drawArc(
                    color = NightGoldPrimary.copy(alpha = pulseAlpha),
                    startAngle = 0f,
                    sweepAngle = 270f,
                    useCenter = false,
                    style = Stroke(width = 3f, cap = StrokeCap.Round)
                )
            }
            Text(text = "📿", fontSize = 14.sp)
        }
        Box(
            modifier = Modifier
                .weight(1f)
                .clipToBounds()
        ) {
            Text(
                text = dhikrText,
                color = NightTextPrimary.copy(alpha = 0.7f),
                fontSize = 12.sp,
                maxLines = 1,
                softWrap = false,
                modifier = Modifier.offset { IntOffset(tickerShift.dp.roundToPx(), 0) }
            )
        }
    }
}

// One faint line under the expanded card telling that a sideways drag hides the overlay.
@Composable
private fun OverlayExpandedDragHint() {
    Text(
        text = "اسحب جانباً لإخفاء الذكر",
        color = NightTextSecondary.copy(alpha = 0.7f),
        fontSize = 10.sp,
        textAlign = TextAlign.Center,
        modifier = Modifier
            .fillMaxWidth()
            .testTag("overlay_drag_hint")
    )
}

// Floating athkar overlay: plays an entry animation, runs ambient infinite transitions,
// dismisses on a long horizontal drag and switches between collapsed and expanded content.
@Composable
fun AthkarOverlayRenderer(
    style: AthkarOverlayStyle,
    dhikrText: String,
    dhikrSource: String,
    baseAlpha: Float,
    textScale: Float,
    isExpanded: Boolean,
    index: Int,
    sheetOffset: Float,
    hapticEnabled: Boolean,
    dragEnabled: Boolean = false,
    onToggleExpand: () -> Unit,
    onIncrementTasbih: () -> Unit,
    onDismiss: () -> Unit,
    modifier: Modifier = Modifier
) {
    // Read once per composition, then captured by the drag callback and passed down to the header
    // and tasbih strip helpers.
    val haptic = LocalHapticFeedback.current
    // Accumulated horizontal drag in pixels. The offset lambda reads it during placement, so each
    // drag step moves the box without recomposing the content.
    var dragOffsetX by remember(style.id) { mutableFloatStateOf(0f) }
    var ghostVisible by remember(style.id) { mutableStateOf(false) }
    // Entry progress runs from 0 to 1. Because it is remembered per style.id, switching style
    // gives a fresh instance that starts at 0.
    val entryProgress = remember(style.id) { Animatable(0f) }

    // Runs on first composition and again whenever style.id changes. The previous run is
    // cancelled, so an interrupted entry animation never completes for the old style.
    LaunchedEffect(style.id) {
        // Forces the start at 0 so the overlay always fades in from invisible before the spec
        // below drives it to 1.
        entryProgress.snapTo(0f)
        // Spring variants ignore style.durationMs and settle according to their physics. The tween
        // variants last exactly durationMs.
        val entrySpec = when (style.curve) {
            // A damping ratio below 1 overshoots, so progress briefly goes above 1 before
            // settling. The clamp in entryFade absorbs that.
            OverlayCurveType.SPRING_BOUNCY -> spring<Float>(
                dampingRatio = 0.55f,
                stiffness = 320f
            )
            OverlayCurveType.SPRING_GENTLE -> spring<Float>(
                dampingRatio = 0.78f,
                stiffness = 240f
            )
            OverlayCurveType.EASE_OUT_BACK -> tween<Float>(
                durationMillis = style.durationMs,
                easing = FastOutSlowInEasing
            )
            OverlayCurveType.EASE_IN_OUT_SINE -> tween<Float>(
                durationMillis = style.durationMs,
                easing = FastOutSlowInEasing
            )
            OverlayCurveType.LINEAR_SMOOTH -> tween<Float>(
                durationMillis = style.durationMs,
                easing = LinearEasing
            )
        }
        // Suspends until the target is reached or the effect is cancelled by a style change.
        entryProgress.animateTo(
            targetValue = 1f,
            animationSpec = entrySpec
        )
    }

    // One shared transition drives all four ambient values. Its label includes the style id so
    // each style's transition can be told apart in tooling.
    val transition = rememberInfiniteTransition(label = "overlay_ambient_${style.id}")

    // Oscillates between 0.35 and 1 over 1300 ms each way, so one full bright-dim-bright cycle
    // takes 2600 ms.
    val pulseAlpha by transition.animateFloat(
        initialValue = 0.35f,
        targetValue = 1f,
        animationSpec = infiniteRepeatable(
            animation = tween(1300, easing = FastOutSlowInEasing),
            repeatMode = RepeatMode.Reverse
        ),
        label = "pulse_alpha"
    )

    // Linear easing gives a constant angular speed. Restart jumps from 360 back to 0, and
    // consumers scale the angle down before using it.
    val orbitAngle by transition.animateFloat(
        initialValue = 0f,
        targetValue = 360f,
        animationSpec = infiniteRepeatable(
            animation = tween(2600, easing = LinearEasing),
            repeatMode = RepeatMode.Restart
        ),
        label = "orbit_angle"
    )

    // Reverses between 0.88 and 1.12 every 2000 ms. The expanded card applies it as its scale, so
    // the card grows and shrinks by up to 12%.
    val breathScale by transition.animateFloat(
        initialValue = 0.88f,
        targetValue = 1.12f,
        animationSpec = infiniteRepeatable(
            animation = tween(2000, easing = FastOutSlowInEasing),
            repeatMode = RepeatMode.Reverse
        ),
        label = "breath_scale"
    )

    // Moves linearly from 140 to -140 over 4200 ms, then jumps back to 140. It is passed to the
    // tasbih strip as a horizontal shift.
    val tickerShift by transition.animateFloat(
        initialValue = 140f,
        targetValue = -140f,
        animationSpec = infiniteRepeatable(
            animation = tween(4200, easing = LinearEasing),
            repeatMode = RepeatMode.Restart
        ),
        label = "ticker_shift"
    )

    // Only the GHOST_TOUCH_BUBBLE animation type reacts to ghostVisible. Every other style keeps a
    // multiplier of 1.
    val ghostBoost = if (ghostVisible && style.animationType == OverlayAnimationType.GHOST_TOUCH_BUBBLE) 0.22f else 1f
    // Clamped because spring entry curves can overshoot past 1 and would otherwise push alpha
    // above the intended value.
    val entryFade = entryProgress.value.coerceIn(0f, 1f)
    // The 0.18 floor applies before entry progress is multiplied in, so the overlay still starts
    // fully transparent. For example, ghost on with baseAlpha 0.5 gives 0.11, which is raised to
    // 0.18 and then multiplied by entryFade.
    val alphaTarget = (ghostBoost * baseAlpha).coerceIn(0.18f, 1f) * entryFade

    // Eases every change of the alpha target over 220 ms. During entry the target moves every
    // frame, so the visible alpha trails entryProgress slightly.
    val effectiveAlpha by animateFloatAsState(
        targetValue = alphaTarget,
        animationSpec = tween(220),
        label = "effective_alpha"
    )

    // The frosted pill style uses a more see-through background (0.72) than all other styles
    // (0.94).
    val backgroundColor = when (style.animationType) {
        OverlayAnimationType.FROSTED_GLASS_PILL -> NightBackground.copy(alpha = 0.72f)
        else -> NightBackground.copy(alpha = 0.94f)
    }
    // A shared gold border colour at 45% opacity, used by the expanded card.
    val primaryGold = NightGoldPrimary.copy(alpha = 0.45f)

    // A horizontal drag beyond 95px dismisses the overlay; otherwise it snaps back.
    val dragModifier = Modifier.pointerInput(style.id, dragEnabled) {
        if (!dragEnabled) return@pointerInput
        // Only the magnitude of the accumulated offset is checked, so dragging either way works.
        // For example, -120 dismisses while 80 snaps back. The offset returns to 0 in both cases,
        // after onDismiss has run. The pointerInput keys restart the detector when style.id or
        // dragEnabled change.
        detectHorizontalDragGestures(
            onDragEnd = {
                if (abs(dragOffsetX) > 95f) {
                    // Haptic feedback fires only when the threshold was crossed and the caller
                    // enabled haptics.
                    if (hapticEnabled) {
                        haptic.performHapticFeedback(HapticFeedbackType.TextHandleMove)
                    }
                    // Only reached when the drag passed the threshold. A cancelled gesture goes
                    // through onDragCancel and never dismisses.
                    onDismiss()
                }
                dragOffsetX = 0f
            },
            onDragCancel = { dragOffsetX = 0f },
            onHorizontalDrag = { _, dragAmount ->
                dragOffsetX += dragAmount
            }
        )
    }

    // The offset comes before the drag modifier, so the touch region moves with the content. Alpha
    // sits on the outer box, so it fades both states together.
    Box(
        modifier = modifier
            .offset { IntOffset(dragOffsetX.roundToInt(), 0) }
            .then(dragModifier)
            .alpha(effectiveAlpha)
            .testTag("overlay_renderer_${style.id}"),
        contentAlignment = Alignment.TopStart
    ) {
        // During a switch both states are composed at once. The entering state fades in over 240
        // ms while scaling up from 92%, and the leaving one fades out over 180 ms while shrinking
        // to 94%.
        AnimatedContent(
            targetState = isExpanded,
            transitionSpec = {
                (fadeIn(animationSpec = tween(240)) + scaleIn(initialScale = 0.92f)) togetherWith
                    (fadeOut(animationSpec = tween(180)) + scaleOut(targetScale = 0.94f))
            },
            label = "overlay_expand_state"
        ) { expanded ->
            if (expanded) {
                // ── Expanded State ───────────────────────────────────────────────
                Column(
                    modifier = Modifier
                        .widthIn(min = 300.dp, max = 340.dp)
                        .scale(breathScale)
                        .graphicsLayer {
                            // Tilts the card from 0 up to 21.6 degrees (360 × 0.06) during each
                            // 2600 ms orbit cycle, then returns to 0 when the orbit restarts.
                            rotationZ = orbitAngle * 0.06f
                        }
                        .clip(RoundedCornerShape(22.dp))
                        .background(backgroundColor)
                        .border(1.2.dp, primaryGold, RoundedCornerShape(22.dp))
                        .padding(14.dp)
                        .semantics { contentDescription = "Athkar overlay expanded — tap to collapse" }
                        .testTag("overlay_expanded_content"),
                    verticalArrangement = Arrangement.spacedBy(10.dp)
                ) {
                    // The header shows index as its counter. Its open-sheet action is wired to
                    // onToggleExpand, and it can also dismiss directly.
                    OverlayExpandedHeader(
                        counter = index,
                        alphaPulse = pulseAlpha,
                        hapticEnabled = hapticEnabled,
                        haptic = haptic,
                        onOpenSheet = onToggleExpand,
                        onDismiss = onDismiss
                    )

                    // Size follows textScale. At a scale of 1.2 the font is 22.8 sp with a 38.4 sp
                    // line height. Long text is cut by both the four-line limit and the 128 dp
                    // height cap, and that cap is scrollable.
                    Text(
                        text = dhikrText,
                        color = Color.White,
                        fontFamily = hafsQuranFont,
                        fontWeight = FontWeight.Bold,
                        fontSize = (19f * textScale).sp,
                        lineHeight = (32f * textScale).sp,
                        maxLines = 4,
                        overflow = TextOverflow.Ellipsis,
                        modifier = Modifier
                            .fillMaxWidth()
                            .heightIn(max = 128.dp)
                            .verticalScroll(rememberScrollState())
                            .testTag("overlay_dhikr_text")
                    )

                    // The source line scales with textScale too (11 sp × scale) and is limited to
                    // two centred lines.
                    Text(
                        text = dhikrSource,
                        color = NightTextSecondary,
                        fontSize = (11f * textScale).sp,
                        textAlign = TextAlign.Center,
                        maxLines = 2,
                        overflow = TextOverflow.Ellipsis,
                        modifier = Modifier
                            .fillMaxWidth()
                            .testTag("overlay_dhikr_source")
                    )

                    // The strip receives the same ambient values as the card, so its motion stays
                    // in step with the card's rotation and pulse.
                    OverlayExpandedTasbihStrip(
                        style = style,
                        dhikrText = dhikrText,
                        orbitAngle = orbitAngle,
                        pulseAlpha = pulseAlpha,
                        tickerShift = tickerShift,
                        hapticEnabled = hapticEnabled,
                        haptic = haptic,
                        onIncrementTasbih = onIncrementTasbih
                    )

                    OverlayExpandedDragHint()
                }
            } else {
                // ── Collapsed State ──────────────────────────────────────────────
                val shimmerTransition = rememberInfiniteTransition(label = "overlay_coll_shimmer_${style.id}")
                // This transition exists only while the collapsed branch is composed, so the
                // shimmer starts over each time the overlay collapses. It swings between 0.08 and
                // 0.35 every 1700 ms.
                val shimmerAlpha by shimmerTransition.animateFloat(
                    initialValue = 0.08f,
                    targetValue = 0.35f,
                    animationSpec = infiniteRepeatable(
                        animation = tween(1700, easing = FastOutSlowInEasing),
                        repeatMode = RepeatMode.Reverse
                    ),
                    label = "shimmer_alpha"
                )

                // Branches are checked in order and the first match wins. The fallback removes two
                // fixed substrings from nameAr and keeps at most 10 characters.
                val collapsedLabel = remember(style.descriptionAr, dhikrText, dhikrSource) {
                    when {
                        style.descriptionAr.contains("عدّاد") || style.descriptionAr.contains("المسبحة") -> "المسبحة"
                        style.descriptionAr.contains("نجمة") || style.descriptionAr.contains("نجوم") -> "النجوم"
                        style.descriptionAr.contains("تعويذة") -> "التعويذة"
                        style.descriptionAr.contains("توقيت") || style.descriptionAr.contains("صلاة") || style.descriptionAr.contains("ومضة") -> "أذكار"
                        // The ghost animation type is consulted only when none of the mini-mode
                        // keywords above match.
                        style.animationType == OverlayAnimationType.GHOST_TOUCH_BUBBLE -> "الشفافة"
                        else -> style.nameAr.replace(" الذكية", "").replace("أقلاس ", "").take(10)
                    }
                }

                // Mini-mode keywords are checked first, then keywords in the computed label. Any
                // unmatched label falls through to the default emoji.
                val collapsedEmoji = remember(style.descriptionAr, collapsedLabel) {
                    when {
                        style.descriptionAr.contains("📿") || style.descriptionAr.contains("مشروعك الذكي") -> "📿"
                        collapsedLabel.contains("المسبحة") || collapsedLabel.contains("تسبيح") -> "📿"
                        collapsedLabel.contains("النجوم") || collapsedLabel.contains("نجع") -> "✨"
                        collapsedLabel.contains("المصباح") || collapsedLabel.contains("نبراس") -> "🪔"
                        collapsedLabel.contains("الهالة") || collapsedLabel.contains("نبض") -> "🌌"
                        collapsedLabel.contains("الزن") || collapsedLabel.contains("سكينة") -> "🎐"
                        collapsedLabel.contains("ماستر") || collapsedLabel.contains("بسملة") -> "📿"
                        collapsedLabel.contains("ساعة") || collapsedLabel.contains("تقطير") -> "⏳"
                        collapsedLabel.contains("التعويذة") || collapsedLabel.contains("تحوّل") -> "🧬"
                        collapsedLabel.contains("الشفافة") || collapsedLabel.contains("شبح") -> "🧿"
                        collapsedLabel.contains("لمسة") || collapsedLabel.contains("بركة") -> "📿"
                        collapsedLabel.contains("شريط") || collapsedLabel.contains("شكر") -> "🌸"
                        collapsedLabel.contains("الميدالية") || collapsedLabel.contains("أقلاس") -> "📿"
                        collapsedLabel.contains("لوحة") || collapsedLabel.contains("قيادة") -> "⚙️"
                        collapsedLabel.contains("أذكار") || collapsedLabel.contains("ذكر") -> "📿"
                        else -> "📿"
                    }
                }

                // Keyed on the label alone, so the accent changes only when collapsedLabel
                // changes. Labels with no matching keyword use NightGoldPrimary.
                val collapsedAccent = remember(collapsedLabel) {
                    when {
                        collapsedLabel.contains("الزن") || collapsedLabel.contains("سكينة") -> Color(0xFF64FFDA)
                        collapsedLabel.contains("المصباح") || collapsedLabel.contains("نبراس") -> Color(0xFFFFB300)
                        collapsedLabel.contains("ساعة") || collapsedLabel.contains("تقطير") -> Color(0xFF00E5FF)
                        collapsedLabel.contains("الهالة") || collapsedLabel.contains("نبض") -> Color(0xFF7C4DFF)
                        collapsedLabel.contains("النجوم") || collapsedLabel.contains("نجع") -> Color(0xFFFFEE58)
                        collapsedLabel.contains("التعويذة") || collapsedLabel.contains("تحوّل") -> Color(0xFFAB47BC)
                        collapsedLabel.contains("الشفافة") || collapsedLabel.contains("شبح") -> Color(0xFF81D4FA)
                        collapsedLabel.contains("لمسة") || collapsedLabel.contains("بركة") -> Color(0xFF4DD0E1)
                        collapsedLabel.contains("شريط") || collapsedLabel.contains("شكر") -> Color(0xFFFFF176)
                        collapsedLabel.contains("الميدالية") || collapsedLabel.contains("أقلاس") -> Color(0xFFFFD740)
                        collapsedLabel.contains("لوحة") || collapsedLabel.contains("قيادة") -> Color(0xFFB2DFDB)
                        // This branch comes late in the chain, so a label that also matches an
                        // earlier branch takes that earlier colour instead.
                        collapsedLabel.contains("النيون") || collapsedLabel.contains("المسبحة") || collapsedLabel.contains("عداد") -> Color(0xFF39FF14)
                        collapsedLabel.contains("الأرابيسك") || collapsedLabel.contains("الزخرفة") -> Color(0xFFFFE57F)
                        else -> NightGoldPrimary
                    }
                }

                // The ring grows with the shimmer, from 48.8 dp (at 0.08) to 51.5 dp (at 0.35).
                val ringSizeDp = 48f + shimmerAlpha * 10f

                // graphicsLayer comes first, so its scale covers the border and background too.
                // The border alpha follows the shimmer plus 0.15, giving 0.23 to 0.50.
                Row(
                    modifier = Modifier
                        .graphicsLayer {
                            // Scale stays close to 1: from 0.9848 at the lowest shimmer to 1.001
                            // at the highest.
                            scaleX = 0.98f + (shimmerAlpha * 0.06f)
                            scaleY = 0.98f + (shimmerAlpha * 0.06f)
                        }
                        .clickable(
                            onClick = onToggleExpand,
                            role = Role.Button
                        )
                        .clip(CircleShape)
                        .background(backgroundColor)
                        .border(1.5.dp, collapsedAccent.copy(alpha = shimmerAlpha + 0.15f), CircleShape)
                        .padding(horizontal = 10.dp, vertical = 6.dp)
                        .heightIn(min = 48.dp)
                        .semantics { contentDescription = "Athkar collapsed — tap to expand" }
                        .testTag("overlay_collapsed_content"),
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.spacedBy(6.dp)
                ) {
                    // Stacks the rotating ring and the emoji on a shared centre.
                    Box(contentAlignment = Alignment.Center) {
                        // Spins at half the orbit angle, reaching up to 180 degrees per 2600 ms
                        // cycle before restarting at 0.
                        Canvas(
                            modifier = Modifier
                                .size(ringSizeDp.dp)
                                .graphicsLayer { rotationZ = orbitAngle * 0.5f }
                        ) {
                            // The 300-degree arc leaves a 60-degree gap. The sweep gradient fades
                            // to transparent mid-arc, so as the ring rotates it reads as a moving
                            // highlight.
                            drawArc(
                                brush = Brush.sweepGradient(
                                    listOf(collapsedAccent, Color.Transparent, collapsedAccent)
                                ),
                                startAngle = 0f,
                                sweepAngle = 300f,
                                useCenter = false,
                                style = Stroke(width = 3f, cap = StrokeCap.Round)
                            )
                        }

                        // The emoji breathes with the shimmer, scaling from about 0.966 to 0.988.
                        Text(
                            text = collapsedEmoji,
                            fontSize = 16.sp,
                            modifier = Modifier
                                .scale(0.96f + shimmerAlpha * 0.08f)
                                .testTag("overlay_collapsed_emoji")
                        )
                    }

                    // Label opacity follows the shimmer, ranging from 0.7424 to 0.818 (0.72 plus
                    // shimmer × 0.28).
                    Text(
                        text = collapsedLabel,
                        color = NightTextPrimary,
                        fontSize = 11.sp,
                        fontWeight = FontWeight.Bold,
                        maxLines = 1,
                        modifier = Modifier
                            .alpha(0.72f + shimmerAlpha * 0.28f)
                            .testTag("overlay_collapsed_topic_label")
                    )
                }
            }
        }
    }
}

/*
 * Draws the athkar overlay as either a compact animated body or an expanded card, switching
 * between them with AnimatedContent keyed on a remembered isBubbleExpanded flag. One infinite
 * transition produces four looping values (glow, pulse, rotation, shimmer). These, together with a
 * one-time entry progress, feed only the compact body. Compact taps go through handleTap, which
 * picks among toggling the card, onMiniBarTap and onTap according to style.animationType and
 * isMiniBar.
 */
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
                currentTasbihWeight,
                backgroundColor,
                textColor,
                {
                    // Repeats the haptic gate from handleTap, because this callback bypasses it.
                    if (feedbackEnabled) {
                        haptics.performHapticFeedback(HapticFeedbackType.TextHandleMove)
                    }
                    isBubbleExpanded = false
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
                rotation,
                pulseScale,
                shimmerOffset * overlayMaxWidth,
                shimmerOffset,
                backgroundColor,
                textColor,
                ::handleTap
            )
        }
    }
}

/*
 * Draws single-line rows for the compact athkar overlay. Each row shows Amiri text in the night
 * text colour, cut to one line with an ellipsis. The nights and sparkle rows put a small gold icon
 * before the text, and the counter row puts a round gold badge after it. All three are stateless
 * and only read their arguments, so callers choose the row and pass the text size in sp as a
 * Float.
 */
// Row contents used by the compact athkar overlay body styles.
@Composable
fun CompactNightsRow(textSize: Float, text: String) {
    Row(
        modifier = Modifier
            .padding(horizontal = 14.dp, vertical = 9.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(8.dp)
    ) {
        // The icon has no content description, so accessibility services skip it and read only the
        // text.
        Icon(
            Icons.Rounded.NightsStay,
            contentDescription = null,
            tint = NightGoldPrimary,
            modifier = Modifier.size(16.dp)
        )
        // One line with an ellipsis keeps the row's height fixed however long the dhikr text is.
        Text(
            text = text,
            color = NightTextPrimary,
            fontFamily = amiriFontFamily,
            fontSize = textSize.sp,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis
        )
    }
}

/**
 * Of the style, only animationType is read, and it sets only the vertical padding.
 */
@Composable
fun CompactSparkleRow(style: AthkarOverlayStyle, textSize: Float, text: String) {
    // The micro bottom bar gets 6dp of vertical padding instead of 9dp, so the row is 6dp shorter
    // in that mode.
    Row(
        modifier = Modifier.padding(
            horizontal = 14.dp,
            vertical = if (style.animationType == OverlayAnimationType.MICRO_BOTTOM_BAR) 6.dp else 9.dp
        ),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(8.dp)
    ) {
        // At 15dp, this icon is 1dp smaller than the one in CompactNightsRow.
        Icon(
            Icons.Rounded.AutoAwesome,
            null,
            tint = NightGoldPrimary,
            modifier = Modifier.size(15.dp)
        )
        Text(
            text,
            color = NightTextPrimary,
            fontFamily = amiriFontFamily,
            fontSize = textSize.sp,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis
        )
    }
}

@Composable
fun CompactCounterRow(textSize: Float, text: String, count: Int) {
    Row(
        modifier = Modifier.padding(horizontal = 14.dp, vertical = 8.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(10.dp)
    ) {
        // Capping the text at 175dp leaves room for the badge, so long text is cut off instead of
        // pushing the badge out of view.
        Text(
            text,
            color = NightTextPrimary,
            fontFamily = amiriFontFamily,
            fontSize = textSize.sp,
            modifier = Modifier.widthIn(max = 175.dp),
            maxLines = 1,
            overflow = TextOverflow.Ellipsis
        )
        // The badge fill is the gold at 22% opacity, behind fully opaque gold text.
        Surface(
            shape = CircleShape,
            color = NightGoldPrimary.copy(alpha = 0.22f)
        ) {
            // The count wraps with % 3, so 7 shows 1 and 3 shows 0. A negative count keeps its
            // sign, so -1 shows -1.
            Text(
                "${count % 3}/٣",
                modifier = Modifier.padding(horizontal = 8.dp, vertical = 3.dp),
                color = NightGoldPrimary,
                fontSize = 12.sp,
                fontWeight = FontWeight.Bold,
                fontFamily = cairoFontFamily
            )
        }
    }
}

/*
 * Renders a one-line overlay pill that can open into a larger card showing the title and a
 * subtitle. CompactStyleBody chooses between a fixed pill with a gold accent bar and a tappable
 * pill. The tappable path keeps one local expanded flag that decides which of the two stacked
 * children is visible. ExpandedOverlayCard gets three callbacks from it, and each one clears that
 * flag. Both paths use the same container and border colors, primary text color and Amiri font.
 */
/**
 * When showAccentBar is true the pill is static and the subtitle and secondarySize never reach the
 * screen; they appear only when the pill is tapped open on the other path.
 */
@Composable
fun CompactStyleBody(
    style: AthkarOverlayStyle,
    text: String,
    subtitle: String,
    textSize: Float,
    secondarySize: Float,
    containerColor: Color,
    borderColor: Color,
    showAccentBar: Boolean
) {
    // The accent variant returns before any state is remembered, so it has no expanded flag and
    // cannot open the card.
    if (showAccentBar) {
        Surface(
            shape = CircleShape,
            color = containerColor,
            border = BorderStroke(1.dp, borderColor)
        ) {
            Row(
                modifier = Modifier.padding(horizontal = 12.dp, vertical = 9.dp),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Thin gold accent bar in front of the text
                Box(
                    modifier = Modifier
                        .width(3.dp)
                        .height(22.dp)
                        .background(NightGoldPrimary, CircleShape)
                )
                // The Surface around this row has no width cap, so long text first widens the pill
                // up to the parent's constraints and only then ends in an ellipsis.
                Text(
                    text = text,
                    color = NightTextPrimary,
                    fontSize = textSize.sp,
                    fontFamily = amiriFontFamily,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis
                )
            }
        }
        return
    }
    // The state is keyed on text, so a new phrase creates a fresh false flag and shows the pill
    // again instead of opening already expanded.
    var expanded by remember(text) { mutableStateOf(false) }
    // Both children are placed at the same spot in this Box; because their visible values are
    // opposites, one animates in while the other animates out.
    Box {
        AnimatedVisibility(visible = !expanded) {
            // The 200dp cap makes long phrases end in an ellipsis in the pill, and a tap anywhere
            // on the pill sets expanded.
            Surface(
                modifier = Modifier
                    .widthIn(max = 200.dp)
                    .clickable(onClick = { expanded = true }),
                shape = CircleShape,
                color = containerColor,
                border = BorderStroke(1.dp, borderColor)
            ) {
                Text(
                    text = text,
                    modifier = Modifier.padding(horizontal = 12.dp, vertical = 7.dp),
                    color = NightTextPrimary,
                    fontSize = textSize.sp,
                    fontFamily = amiriFontFamily,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis
                )
            }
        }
        // Tapping the body, the subtitle or the handle gives the same result, because all three
        // callbacks set expanded back to false.
        AnimatedVisibility(visible = expanded) {
            ExpandedOverlayCard(
                style = style,
                title = text,
                subtitle = subtitle,
                fontSize = textSize,
                index = 0,
                secondarySize = secondarySize,
                containerColor = containerColor,
                borderColor = borderColor,
                onClick = { expanded = false },
                onSecondaryClick = { expanded = false },
                onDismiss = { expanded = false }
            )
        }
    }
}

@Composable
private fun ExpandedOverlayCard(
    style: AthkarOverlayStyle,
    title: String,
    subtitle: String,
    fontSize: Float,
    index: Int,
    secondarySize: Float,
    containerColor: Color,
    borderColor: Color,
    onClick: () -> Unit,
    onSecondaryClick: () -> Unit,
    onDismiss: () -> Unit
) {
    // The card is 260 to 320dp wide, wider than the pill's 200dp cap. The title has no line limit
    // here, so the full phrase wraps instead of being cut short.
    Surface(
        modifier = Modifier
            .widthIn(min = 260.dp, max = 320.dp)
            .shadow(12.dp, RoundedCornerShape(24.dp)),
        shape = RoundedCornerShape(24.dp),
        color = containerColor,
        border = BorderStroke(1.2.dp, borderColor)
    ) {
        // This clickable covers the whole padded body. The subtitle and the handle have their own
        // clickable modifiers, which handle taps inside their own bounds.
        Column(
            modifier = Modifier
                .clickable(onClick = onClick)
                .padding(horizontal = 18.dp, vertical = 14.dp),
            verticalArrangement = Arrangement.spacedBy(6.dp)
        ) {
            Text(
                text = title,
                color = NightTextPrimary,
                fontSize = fontSize.sp,
                fontFamily = amiriFontFamily
            )
            // The subtitle sets no font family, so it uses the default font, not Amiri, and is
            // sized by secondarySize.
            Text(
                text = subtitle,
                modifier = Modifier.clickable(onClick = onSecondaryClick),
                color = NightTextPrimary,
                fontSize = secondarySize.sp
            )
            // Small gold handle that closes the card
            Box(
                modifier = Modifier
                    .align(Alignment.End)
                    .width(24.dp)
                    .height(3.dp)
                    .background(NightGoldPrimary, CircleShape)
                    .clickable(onClick = onDismiss)
            )
        }
    }
}

/*
 * Draws the expanded overlay card as one stateless composable whose content comes entirely from
 * its parameters: the style name, Arabic text, subtitle, tasbih count and progress fraction. Taps
 * are passed straight to the caller's callbacks, with close, tasbih and collapse each mapped to
 * its own control. Nothing here changes count or progress, so the card updates only when the
 * caller recomposes it with new values.
 */
// Content of the expanded overlay card, laid out as a column with a title row,
// texts, a counter row and a progress line.
@Composable
fun ExpandedOverlayCardContent(
    style: AthkarOverlayStyle,
    onToggle: () -> Unit,
    onClose: () -> Unit,
    onTasbihClick: () -> Unit,
    count: Int,
    progress: Float,
    arabicText: String,
    subtitle: String,
    fontSize: Float,
) {
    // Padding is applied before any child is laid out, so every row, text and the progress line
    // sits 16dp inside the card edge. Alignment.Start follows the layout direction, so under a
    // right-to-left locale the children start at the right.
    androidx.compose.foundation.layout.Column(
        modifier = Modifier.padding(16.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // SpaceBetween pushes the icon and name group to one end and the close button to the
        // other, whatever the name's width.
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Row(
                horizontalArrangement = Arrangement.spacedBy(6.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // A null contentDescription marks the moon icon as decorative, so accessibility
                // services skip it and read only the name beside it.
                Icon(
                    imageVector = Icons.Rounded.NightsStay,
                    contentDescription = null,
                    modifier = Modifier.size(16.dp),
                    tint = NightGoldPrimary,
                )
                Text(
                    text = style.nameAr,
                    color = NightGoldPrimary,
                    fontSize = 12.sp,
                    fontWeight = FontWeight.SemiBold,
                    fontFamily = cairoFontFamily,
                )
            }
            // The 28dp size shrinks the button's touch area below the IconButton default. The tap
            // goes straight to onClose and never through onToggle.
            IconButton(
                onClick = onClose,
                modifier = Modifier.size(28.dp),
            ) {
                Icon(
                    imageVector = Icons.Rounded.Close,
                    contentDescription = "إغلاق الأذكار",
                    modifier = Modifier.size(16.dp),
                    tint = NightTextSecondary,
                )
            }
        }

        Spacer(modifier = Modifier.height(8.dp))

        // The Arabic text is drawn 3sp larger than fontSize, but its line height is scaled from
        // the unenlarged value. For example, fontSize 16 gives 19sp text with a 30.4sp line
        // height.
        Text(
            text = arabicText,
            modifier = Modifier.fillMaxWidth(),
            color = NightTextPrimary,
            fontSize = (fontSize + 3f).sp,
            fontFamily = amiriFontFamily,
            textAlign = TextAlign.Center,
            lineHeight = (fontSize * 1.9f).sp,
        )

        Spacer(modifier = Modifier.height(6.dp))

        Text(
            text = subtitle,
            modifier = Modifier.fillMaxWidth(),
            color = NightEmerald,
            fontSize = 11.sp,
            fontFamily = cairoFontFamily,
            textAlign = TextAlign.Center,
        )

        Spacer(modifier = Modifier.height(12.dp))

        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Clipping before clickable keeps the ripple inside the circle. The count in the label
            // is shown exactly as passed and changes only when the caller supplies a new one. The
            // test tag lets UI tests locate this button.
            Surface(
                modifier = Modifier
                    .clip(CircleShape)
                    .clickable { onTasbihClick() }
                    .testTag("overlay_expanded_tasbih_button"),
                shape = CircleShape,
                color = NightGoldPrimary,
            ) {
                Text(
                    text = "تسبيح ($count) +",
                    modifier = Modifier.padding(horizontal = 14.dp, vertical = 7.dp),
                    color = NightBackground,
                    fontSize = 12.sp,
                    fontWeight = FontWeight.Bold,
                    fontFamily = cairoFontFamily,
                )
            }

            // Padding is applied after clickable, so the padded area is part of the touch target,
            // while the clip keeps the ripple circular.
            Text(
                text = "طي",
                modifier = Modifier
                    .clip(CircleShape)
                    .clickable { onToggle() }
                    .padding(horizontal = 10.dp, vertical = 6.dp),
                color = NightTextSecondary,
                fontSize = 12.sp,
                fontFamily = cairoFontFamily,
            )
        }

        Spacer(modifier = Modifier.height(8.dp))

        // The faint track is drawn across the full width first and the solid bar after it, so the
        // bar paints on top. Both strokes are as thick as the canvas is tall.
        Canvas(
            modifier = Modifier
                .fillMaxWidth()
                .height(2.5.dp),
            onDraw = {
                drawLine(
                    color = NightGoldPrimary.copy(alpha = 0.25f),
                    start = androidx.compose.ui.geometry.Offset(0f, 0f),
                    end = androidx.compose.ui.geometry.Offset(size.width, 0f),
                    strokeWidth = size.height,
                )
                drawLine(
                    color = NightGoldPrimary,
                    start = androidx.compose.ui.geometry.Offset(0f, 0f),
                    end = androidx.compose.ui.geometry.Offset(
                        size.width * progress.coerceIn(0f, 1f),
                        0f,
                    ),
                    strokeWidth = size.height,
                )
            },
        )
    }
}

/*
 * Draws a compact on-screen overlay for one piece of text and picks its layout and motion from the
 * style's animation type. The caller passes a general progress value and several phase values
 * (pulse, orbit, breath, shine, progress), and this code only reads them. On each recomposition it
 * turns them into offsets, scales, corner radii, alphas and canvas geometry. Only the island width
 * and the tasbih bounce keep their own animated state, and the bubble group also keeps a timed
 * tooltip flag. Every branch sends taps to the single onClick callback, and tapCount is only shown
 * or used to choose a highlight colour.
 */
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
                    Text(text = text, color = NightTextPrimary, fontSize = fontSize.sp, fontFamily = amiriFontFamily, maxLines = 3, textAlign = TextAlign.Center, overflow = TextOverflow.Ellipsis)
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
                    Text(text = text, color = NightTextPrimary, fontSize = fontSize.sp, fontFamily = amiriFontFamily, maxLines = 2, overflow = TextOverflow.Ellipsis, textAlign = TextAlign.Center)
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
                    Text(text = text, modifier = Modifier.padding(horizontal = 14.dp, vertical = 8.dp), color = NightTextPrimary, fontSize = fontSize.sp, fontFamily = amiriFontFamily, overflow = TextOverflow.Ellipsis, maxLines = 1)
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
                Text(text = "اذكر الله", color = NightGoldSoft, fontSize = 11.sp, fontFamily = amiriFontFamily)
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
                        Text(text = text, color = NightTextPrimary, fontSize = fontSize.sp, fontFamily = amiriFontFamily, overflow = TextOverflow.Ellipsis, maxLines = 1)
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
                        Text(text = "$text • $tapCount", color = NightTextPrimary, fontSize = fontSize.sp, fontFamily = amiriFontFamily, overflow = TextOverflow.Ellipsis)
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
                    Text(text = text, color = NightTextPrimary, fontSize = fontSize.sp, fontFamily = amiriFontFamily, overflow = TextOverflow.Ellipsis)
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
                            Text(text = text, color = NightTextPrimary, fontSize = fontSize.sp, fontFamily = amiriFontFamily, maxLines = 2, overflow = TextOverflow.Ellipsis)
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
                    fontFamily = amiriFontFamily,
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
                        Text(text = text, color = NightTextPrimary, fontSize = fontSize.sp, fontFamily = amiriFontFamily, overflow = TextOverflow.Ellipsis, maxLines = 1)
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
