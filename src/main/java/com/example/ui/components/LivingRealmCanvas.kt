/*
 * Draws an animated backdrop behind arbitrary content, driven by where the pointer is and by three
 * endless animation clocks. A pointer loop stores the first pointer's position as 0..1 fractions,
 * and on each new press it records a burst anchor and time and appends a timestamped ripple.
 * Spring-smoothed parallax values follow that stored position and shift a radial glow, two wave
 * lines and a rotating double-square lattice, all drawn on one Canvas, while ripples fade out over
 * about a second. SacredLightParticleCanvas then receives the parallax, press and burst state, and
 * content is composed last so it sits on top.
 */
package com.example.ui.components

import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.spring
import androidx.compose.animation.core.tween
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.drawscope.withTransform
import androidx.compose.ui.input.pointer.PointerEventPass
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.unit.dp
import com.example.ui.theme.LocalNoorColors
import kotlin.math.cos
import kotlin.math.sin

/**
 * Procedural backdrop: liquid light forms, parallax shimmer,
 * radial glow tied to pointer input, lattice motifs, and adaptive sky gradient.
 */
@Composable
fun LivingRealmCanvas(
    modifier: Modifier = Modifier,
    content: @Composable () -> Unit,
) {
    val colors = LocalNoorColors.current
    // Holds the position as fractions of the box size (0..1 on each axis), not pixels; the initial
    // value places the glow before any touch arrives.
    var pointer by remember { mutableStateOf(Offset(0.5f, 0.25f)) }
    var pointerPressed by remember { mutableStateOf(false) }
    // burstAnchor and burstNanos are written together only on a press-down edge; burstNanos stays
    // 0 until the first press.
    var burstAnchor by remember { mutableStateOf(Offset(0.5f, 0.5f)) }
    var burstNanos by remember { mutableLongStateOf(0L) }
    // Unlike pointer, ripples keep pixel origins; this is snapshot state, so adding or removing a
    // ripple invalidates the Canvas that reads it.
    val ripples = remember { mutableStateListOf<TouchLightRipple>() }
    // Incremented before each add, so ripple ids start at 1 and never repeat while this composable
    // is remembered.
    var rippleSeq by remember { mutableLongStateOf(0L) }
    // Damping below 1 and low stiffness make the glow trail the finger and overshoot slightly
    // instead of jumping.
    val parallax by animateFloatAsState(
        targetValue = pointer.x,
        animationSpec = spring(dampingRatio = 0.85f, stiffness = 90f),
        label = "parallax_x",
    )
    val parallaxY by animateFloatAsState(
        targetValue = pointer.y,
        animationSpec = spring(dampingRatio = 0.85f, stiffness = 90f),
        label = "parallax_y",
    )
    val infinite = rememberInfiniteTransition(label = "living_realm_motion")
    // Runs 0..2π every 14 s and restarts; sin and cos repeat every 2π, so the top wave has no
    // visible jump at the restart.
    val wave by infinite.animateFloat(
        initialValue = 0f,
        targetValue = MathPi2,
        animationSpec = infiniteRepeatable(
            animation = tween(durationMillis = 14_000, easing = LinearEasing),
            repeatMode = RepeatMode.Restart,
        ),
        label = "wave_phase",
    )
    // Swings 0.9 to 1.12 and back, 5.6 s in each direction, and scales both the glow and the
    // lattice.
    val pulse by infinite.animateFloat(
        initialValue = 0.9f,
        targetValue = 1.12f,
        animationSpec = infiniteRepeatable(
            animation = tween(durationMillis = 5_600, easing = FastOutSlowInEasing),
            repeatMode = RepeatMode.Reverse,
        ),
        label = "breath_scale",
    )
    // One full turn every 72 s; restarting at 0 after 360 degrees draws the same angle.
    val spin by infinite.animateFloat(
        initialValue = 0f,
        targetValue = 360f,
        animationSpec = infiniteRepeatable(
            animation = tween(durationMillis = 72_000, easing = LinearEasing),
            repeatMode = RepeatMode.Restart,
        ),
        label = "lattice_rot",
    )

    Box(
        modifier = modifier
            .fillMaxSize()
            .background(
                Brush.verticalGradient(
                    listOf(
                        colors.skyTop,
                        MaterialTheme.colorScheme.surfaceContainer,
                        colors.skyHorizon,
                    ),
                ),
            )
            .pointerInput(Unit) {
                // The key is Unit, so this loop starts once and keeps running; it only writes the
                // remembered state above, which drives recomposition and redraw.
                awaitPointerEventScope {
                    while (true) {
                        // The Initial pass sees events before the children, and nothing here
                        // consumes them, so content still receives every touch.
                        val event = awaitPointerEvent(PointerEventPass.Initial)
                        // Pressed means any pointer is down, while the position below comes only
                        // from the first change.
                        pointerPressed = event.changes.any { it.pressed }
                        event.changes.firstOrNull()?.let { ch ->
                            val w = size.width.coerceAtLeast(1)
                            val h = size.height.coerceAtLeast(1)
                            val normalized = Offset(
                                x = (ch.position.x / w).coerceIn(0f, 1f),
                                y = (ch.position.y / h).coerceIn(0f, 1f),
                            )
                            pointer = normalized
                            // Acts only on the up-to-down edge; dragging while held moves pointer
                            // but adds no ripple.
                            if (ch.pressed && !ch.previousPressed) {
                                val now = System.nanoTime()
                                burstAnchor = normalized
                                burstNanos = now
                                // Prunes ripples older than 1.1 s, then caps the list at five by
                                // dropping index 0, the oldest, since ripples are appended in time
                                // order. Six taps within one second leave the last five.
                                ripples.removeAll { now - it.createdTimeNanos > 1_100_000_000L }
                                if (ripples.size >= 5) ripples.removeAt(0)
                                rippleSeq += 1L
                                ripples.add(
                                    TouchLightRipple(
                                        createdTimeNanos = now,
                                        origin = Offset(ch.position.x, ch.position.y),
                                        id = rippleSeq,
                                    ),
                                )
                            }
                        }
                    }
                }
            },
        contentAlignment = Alignment.TopStart,
    ) {
        Canvas(Modifier.fillMaxSize()) {
            val w = size.width
            val h = size.height
            val minDim = minOf(w, h)

            // Parallax 0..1 maps x to 35%..65% of the width and y to 10%..26% of the height; at
            // 0.5 the center is (0.5w, 0.18h).
            val coreCenter = Offset(
                x = w * (0.35f + 0.3f * parallax),
                y = h * (0.1f + 0.16f * parallaxY),
            )
            // The same pulsed radius is used for the gradient and the circle, so the fill reaches
            // transparent exactly at the circle's edge.
            val coreRadius = minDim * 0.85f
            drawCircle(
                brush = Brush.radialGradient(
                    colors = listOf(
                        colors.haloGlow,
                        colors.emeraldAccent.copy(
                            alpha = if (colors.isSacredNight) 0.10f else 0.08f,
                        ),
                        Color.Transparent,
                    ),
                    center = coreCenter,
                    radius = coreRadius * pulse,
                ),
                radius = coreRadius * pulse,
                center = coreCenter,
            )

            // A tenth of the width, but at least 24 px. The loop runs to w + step so the line
            // passes the right edge: for w = 1000, points fall at 0, 100, … 1100.
            val step = (w / 10f).coerceAtLeast(24f)
            // The parallax offset here is in raw pixels, ±14 px, unlike the 26 dp amplitude below.
            val baseY = h * 0.22f + (parallaxY - 0.5f) * 28f
            val wavePath = Path()
            wavePath.moveTo(0f, baseY)
            var x = 0f
            while (x <= w + step) {
                // The phase spans 4.2 radians across the width, and adding wave makes the line
                // scroll as the clock runs.
                val azimuth = wave + (x / w) * 4.2f
                val y = baseY + sin(azimuth) * 26.dp.toPx()
                wavePath.lineTo(x, y)
                x += step
            }
            drawPath(
                path = wavePath,
                color = colors.goldPrimary.copy(
                    alpha = if (colors.isSacredNight) 0.10f else 0.12f,
                ),
                style = Stroke(width = 1.5.dp.toPx()),
            )

            // The sign is opposite to the top wave, so the ridge moves the other way with
            // parallax; its phase runs at 0.85 of wave.
            val ridgeY = h * 0.78f - (parallaxY - 0.5f) * 20f
            val ridgePath = Path()
            ridgePath.moveTo(0f, ridgeY)
            x = 0f
            while (x <= w + step) {
                val azimuth = wave * 0.85f + (x / w) * 3.5f
                val y = ridgeY + cos(azimuth) * 22.dp.toPx()
                ridgePath.lineTo(x, y)
                x += step
            }
            drawPath(
                path = ridgePath,
                color = colors.emeraldAccent.copy(
                    alpha = if (colors.isSacredNight) 0.09f else 0.11f,
                ),
                style = Stroke(width = 1.4.dp.toPx()),
            )

            // The lattice pivot sits near the top-left and shifts ±12 px with parallax.
            val lux = Offset(
                x = w * 0.16f + (parallax - 0.5f) * 24f,
                y = h * 0.16f + (parallaxY - 0.5f) * 24f,
            )
            // With pulse 0.9..1.12 the factor is 0.915..0.992, so the lattice breathes much less
            // than the glow.
            val diamondRadius = minDim * 0.23f * ((pulse - 1f) * 0.35f + 0.95f)
            val latticeAlpha = if (colors.isSacredNight) 0.07f else 0.09f
            // Two equal squares turned by spin and spin + 45 around the same pivot outline an
            // eight-pointed star.
            withTransform({
                rotate(degrees = spin, pivot = lux)
            }) {
                drawRect(
                    color = colors.goldPrimary.copy(alpha = latticeAlpha),
                    topLeft = Offset(lux.x - diamondRadius, lux.y - diamondRadius),
                    size = Size(diamondRadius * 2f, diamondRadius * 2f),
                    style = Stroke(width = 1.3.dp.toPx()),
                )
            }
            withTransform({
                rotate(degrees = spin + 45f, pivot = lux)
            }) {
                drawRect(
                    color = colors.goldPrimary.copy(alpha = latticeAlpha),
                    topLeft = Offset(lux.x - diamondRadius, lux.y - diamondRadius),
                    size = Size(diamondRadius * 2f, diamondRadius * 2f),
                    style = Stroke(width = 1.3.dp.toPx()),
                )
            }

            // Read at draw time. The Canvas redraws every frame because it reads the infinite
            // animations, and that is what moves ripple fades forward.
            val nowNs = System.nanoTime()
            ripples.forEach { ripple ->
                val ageSeconds = (nowNs - ripple.createdTimeNanos) / 1_000_000_000f
                // Age is clamped to 1.1 s and then to 1, so a ripple stops drawing after 1 s but
                // stays in the list until the next press prunes it.
                val progress = (ageSeconds.coerceIn(0f, 1.1f) / 1f).coerceIn(0f, 1f)
                if (progress < 1f) {
                    // At 0.5 s, alpha is 0.18, the radius is 90.5 dp and the glow fill's center
                    // alpha is 0.081.
                    val alpha = (1f - progress) * 0.36f
                    // Grows linearly from 18 dp to 163 dp over the first second.
                    val rippleRadiusBase = (progress * 145f + 18f).dp.toPx()
                    drawCircle(
                        brush = Brush.radialGradient(
                            colors = listOf(
                                colors.goldSoft.copy(alpha = alpha * 0.45f),
                                Color.Transparent,
                            ),
                            center = ripple.origin,
                            radius = rippleRadiusBase,
                        ),
                        radius = rippleRadiusBase,
                        center = ripple.origin,
                    )
                    drawCircle(
                        color = colors.goldPrimary.copy(alpha = alpha),
                        radius = rippleRadiusBase,
                        center = ripple.origin,
                        style = Stroke(width = 1.6.dp.toPx()),
                    )
                }
            }
        }

        // Gets the smoothed normalized parallax pair, not the raw pointer, together with the burst
        // state captured on press.
        SacredLightParticleCanvas(
            Offset(parallax, parallaxY),
            pointerPressed,
            burstNanos,
            burstAnchor,
        )

        // Composed after the backdrop so it draws above it.
        content()
    }
}

/**
 * 2π as a Float, the end value of the wave phase.
 */
private const val MathPi2 = (Math.PI * 2.0).toFloat()
