/*
 * Draws one floating overlay whose look comes from AthkarOverlayStyle. The entry animation and the
 * drag state are keyed on style.id, so a new style restarts the fade-in and clears any drag
 * offset. A single infinite transition produces the pulse, rotation, breathing-scale and ticker
 * values, and the expanded content and its helper composables read them. AnimatedContent switches
 * between the expanded card and the collapsed pill based on isExpanded. The collapsed pill takes
 * its label, emoji and accent colour from keyword matching on style strings.
 */
package com.example.ui.components

import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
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
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.detectHorizontalDragGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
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
import androidx.compose.ui.draw.scale
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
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
import com.example.ui.theme.hafsQuranFont
import com.example.ui.theme.nightBackground
import com.example.ui.theme.nightGoldPrimary
import com.example.ui.theme.nightTextPrimary
import com.example.ui.theme.nightTextSecondary
import kotlin.math.abs
import kotlin.math.roundToInt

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
        OverlayAnimationType.FROSTED_GLASS_PILL -> nightBackground.copy(alpha = 0.72f)
        else -> nightBackground.copy(alpha = 0.94f)
    }
    // A shared gold border colour at 45% opacity, used by the expanded card.
    val primaryGold = nightGoldPrimary.copy(alpha = 0.45f)

    // A horizontal drag beyond 95px dismisses the overlay; otherwise it snaps back.
    val dragModifier = Modifier.pointerInput(style.id, dragEnabled) {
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
                        color = nightTextSecondary,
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
                // fixed substrings from overviewTitle and keeps at most 10 characters.
                val collapsedLabel = remember(style.collapsedMiniMode, dhikrText, dhikrSource) {
                    when {
                        style.collapsedMiniMode.contains("عدّاد") || style.collapsedMiniMode.contains("المسبحة") -> "المسبحة"
                        style.collapsedMiniMode.contains("نجمة") || style.collapsedMiniMode.contains("نجوم") -> "النجوم"
                        style.collapsedMiniMode.contains("تعويذة") -> "التعويذة"
                        style.collapsedMiniMode.contains("توقيت") || style.collapsedMiniMode.contains("صلاة") || style.collapsedMiniMode.contains("ومضة") -> "أذكار"
                        // The ghost animation type is consulted only when none of the mini-mode
                        // keywords above match.
                        style.animationType == OverlayAnimationType.GHOST_TOUCH_BUBBLE -> "الشفافة"
                        else -> style.overviewTitle.replace(" الذكية", "").replace("أقلاس ", "").take(10)
                    }
                }

                // Mini-mode keywords are checked first, then keywords in the computed label. Any
                // unmatched label falls through to the default emoji.
                val collapsedEmoji = remember(style.collapsedMiniMode, collapsedLabel) {
                    when {
                        style.collapsedMiniMode.contains("📿") || style.collapsedMiniMode.contains("مشروعك الذكي") -> "📿"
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
                // changes. Labels with no matching keyword use nightGoldPrimary.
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
                        else -> nightGoldPrimary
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
                        color = nightTextPrimary,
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
