/*
 * Draws an animated field of glowing particles, plus short-lived sparks where the user touches,
 * filling the whole area with colours from LocalNoorColors. A frame loop advances
 * SacredParticlePhysics state every frame and stores the frame time in a state value. The Canvas
 * reads that value, so it redraws on each frame. Positions are treated as fractions of the canvas
 * and are scaled by its width and height only when drawing. The pointer shifts each depth layer by
 * a different parallax distance.
 */
package com.example.ui.components

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.runtime.withFrameNanos
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.unit.dp
import com.example.ui.theme.LocalNoorColors
import kotlin.math.hypot
import kotlin.math.sin

@Composable
fun SacredLightParticleCanvas(
    pointerNormalized: Offset,
    isPointerActive: Boolean,
    touchBurstTrigger: Long,
    lastTouchNormalized: Offset,
    modifier: Modifier = Modifier
) {
    val colors = LocalNoorColors.current
    val goldPrimary = colors.goldPrimary
    val goldSoft = colors.goldSoft
    val emerald = colors.emeraldAccent
    val isSacredNight = colors.isSacredNight

    // remember keeps this 54-particle field across recompositions, so the frame loop and the
    // Canvas always work on the same list.
    val particles = remember { SacredParticlePhysics.createInitialField(54) }
    // A plain, non-observable list shared by the burst effect, the frame loop and the Canvas;
    // changing it does not cause a redraw by itself, so the Canvas only sees new sparks on the
    // next frame-driven redraw.
    val touchSparks = remember { mutableListOf<TouchSparkParticle>() }
    var lastFrameNanos by remember { mutableLongStateOf(0L) }
    var elapsedSec by remember { mutableFloatStateOf(0f) }
    // The frame loop is started once with key Unit, so it reads these updated-state wrappers to
    // get the latest pointer values without restarting.
    val currentPointerNormalized by rememberUpdatedState(pointerNormalized)
    val currentIsPointerActive by rememberUpdatedState(isPointerActive)

    // Keyed on the trigger, so each new value spawns one burst; a value of 0 spawns nothing.
    LaunchedEffect(touchBurstTrigger) {
        if (touchBurstTrigger > 0L) {
            SacredParticlePhysics.spawnTouchSparks(
                targetList = touchSparks,
                normalizedOrigin = lastTouchNormalized,
                count = 11,
                seed = touchBurstTrigger
            )
        }
    }

    LaunchedEffect(Unit) {
        // The first frame only sets a baseline, so the first dt is not measured from zero.
        var previousFrameNanos = withFrameNanos { it }
        while (true) {
            // dt is the seconds since the previous frame, clamped to 0.001–0.05. A 16.7 ms frame
            // passes through as 0.0167, while a 200 ms stall is cut to 0.05 so the physics never
            // jumps more than 50 ms.
            withFrameNanos { frameNanos ->
                val dt = ((frameNanos - previousFrameNanos) / 1_000_000_000f).coerceIn(0.001f, 0.05f)
                previousFrameNanos = frameNanos
                // elapsedSec adds up only clamped steps, so after a stall it lags the wall clock;
                // it sets the twinkle phase below.
                elapsedSec += dt

                SacredParticlePhysics.stepField(
                    particles = particles,
                    sparks = touchSparks,
                    dtSeconds = dt,
                    elapsedSeconds = elapsedSec,
                    pointerNormalized = currentPointerNormalized,
                    isPointerActive = currentIsPointerActive
                )
                // This state write is what invalidates the Canvas each frame.
                lastFrameNanos = frameNanos
            }
        }
    }

    Canvas(modifier = modifier.fillMaxSize()) {
        val w = size.width
        val h = size.height
        // Reading the frame time here makes the canvas redraw on every frame
        val t = lastFrameNanos
        // Outside sacred night everything is dimmed to 78%.
        val nightBoost = if (isSacredNight) 1f else 0.78f

        // For a pointer in 0..1 these offsets run from -0.5 to 0.5, so a layer moves at most half
        // its parallax distance; a pointer x of 1.0 on layer 2 gives +15dp.
        val mouseX = (pointerNormalized.x - 0.5f)
        val mouseY = (pointerNormalized.y - 0.5f)

        // Lines between nearby particles of depth layer 1
        particles.filter { it.depthLayer == 1 }.forEachIndexed { index, anchor ->
            val links = particles.filter { it.depthLayer == 1 }.drop(index + 1)
            // Only particles after the anchor in the filtered list are visited, so each pair is
            // checked once; the layer-1 list is filtered again for every anchor.
            links.forEach { other ->
                val dx = anchor.x - other.x
                val dy = anchor.y - other.y
                val dist = hypot(dx, dy)
                val linkRange = 0.135f
                if (dist < linkRange) {
                    // Proximity falls linearly from 1 at zero distance to 0 at the range; a
                    // distance of 0.0675 gives 0.5 and an alpha of 0.065 times nightBoost.
                    val prox = 1f - (dist / linkRange)
                    // Lines use the same 16dp parallax as layer-1 particles, so they stay attached
                    // to them.
                    val parallax = 16.dp.toPx()
                    val x1 = anchor.x * w + mouseX * parallax
                    val y1 = anchor.y * h + mouseY * parallax
                    val x2 = other.x * w + mouseX * parallax
                    val y2 = other.y * h + mouseY * parallax
                    drawLine(
                        color = goldPrimary.copy(alpha = prox * 0.13f * nightBoost),
                        start = Offset(x1, y1),
                        end = Offset(x2, y2),
                        strokeWidth = 0.85.dp.toPx(),
                        cap = StrokeCap.Round
                    )
                }
            }
        }

        // Layer 2 shifts 30dp, layer 1 16dp and any other layer 7dp, which gives the sense of
        // depth.
        particles.forEach { p ->
            val parallaxUnit = when (p.depthLayer) {
                1 -> 16.dp.toPx()
                2 -> 30.dp.toPx()
                else -> 7.dp.toPx()
            }
            val px = p.x * w + mouseX * parallaxUnit
            val py = p.y * h + mouseY * parallaxUnit
            // twinkle swings between 0.04 and 1.0.
            val twinkle = 0.52f + 0.48f * sin(elapsedSec * p.twinkleSpeed + p.twinklePhase)
            val alpha = (p.baseAlpha * twinkle * nightBoost).coerceIn(0.04f, 0.92f)

            val baseColor = when (p.hueVariant) {
                1 -> goldSoft
                2 -> emerald
                else -> goldPrimary
            }
            // Layer-2 halos are larger but fainter at the centre.
            val haloRadius = p.baseRadiusDp.dp.toPx() * (if (p.depthLayer == 2) 4.4f else 3.1f)
            val coreRadius = p.baseRadiusDp.dp.toPx() * (0.45f + 0.15f * twinkle)

            // Soft outer glow
            drawCircle(
                brush = Brush.radialGradient(
                    colors = listOf(
                        baseColor.copy(alpha = alpha * (if (p.depthLayer == 2) 0.48f else 0.65f)),
                        baseColor.copy(alpha = alpha * 0.14f),
                        Color.Transparent
                    ),
                    center = Offset(px, py),
                    radius = haloRadius
                ),
                radius = haloRadius,
                center = Offset(px, py)
            )

            // Bright core
            drawCircle(
                color = baseColor.copy(alpha = (alpha * 1.1f).coerceAtMost(0.95f)),
                radius = coreRadius,
                center = Offset(px, py)
            )

            // Cross-shaped shimmer on brighter particles of depth layer 1
            if (p.depthLayer == 1 && twinkle > 0.78f) {
                // Rays appear only in the top part of the twinkle cycle; a 2dp particle at twinkle
                // 1 gets rays of 4.8dp on each side.
                val rayLen = p.baseRadiusDp.dp.toPx() * 2.4f * twinkle
                val rayColor = goldSoft.copy(alpha = alpha * 0.65f)
                drawLine(
                    color = rayColor,
                    start = Offset(px - rayLen, py),
                    end = Offset(px + rayLen, py),
                    strokeWidth = 0.8.dp.toPx(),
                    cap = StrokeCap.Round
                )
                drawLine(
                    color = rayColor,
                    start = Offset(px, py - rayLen),
                    end = Offset(px, py + rayLen),
                    strokeWidth = 0.8.dp.toPx(),
                    cap = StrokeCap.Round
                )
            }
        }

        // Touch-born quick sparks
        touchSparks.forEach { spark ->
            val px = spark.x * w
            val py = spark.y * h
            // Spark alpha falls with the square of life, so life 0.5 gives 0.205 before
            // nightBoost; sparks take no parallax.
            val alpha = (spark.life * spark.life * 0.82f * nightBoost).coerceIn(0f, 1f)
            val color = if (spark.isEmerald) emerald else goldSoft
            // The radius shrinks from 1.1 times the base size at life 1 to 0.6 times at life 0;
            // the glow reaches 3.2r and the core 0.65r.
            val r = spark.radiusDp.dp.toPx() * (0.6f + spark.life * 0.5f)
            drawCircle(
                brush = Brush.radialGradient(
                    colors = listOf(color.copy(alpha = alpha), Color.Transparent),
                    center = Offset(px, py),
                    radius = r * 3.2f
                ),
                radius = r * 3.2f,
                center = Offset(px, py)
            )
            drawCircle(
                color = color.copy(alpha = alpha),
                radius = r * 0.65f,
                center = Offset(px, py)
            )
        }
    }
}
