/*
 * Provides a player dock's loop-control helpers and its audio bar visualizer. The three helpers
 * never change state themselves; each reports a loop as (enabled, from, to, repeat) through the
 * caller's callback. The visualizer animates a phase from 0 to 2π only while active and redraws
 * five centered bars from it.
 */
package com.example.ui.components

import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.unit.dp
import com.example.domain.model.HifzLoopConfig
import com.example.domain.model.Surah
import com.example.ui.theme.localNoorColors
import kotlin.math.PI
import kotlin.math.sin

// Flips the loop on or off while keeping the current range and repeat count.
private fun dockLoopToggle(
    config: HifzLoopConfig,
    from: Int,
    to: Int,
    onLoop: (Boolean, Int, Int, Int) -> Unit,
) {
    if (config.enabled) {
        // Both branches keep the config's repeatPerAyah, so only the enabled flag flips.
        onLoop(false, from, to, config.repeatPerAyah)
    } else {
        onLoop(true, from, to, config.repeatPerAyah)
    }
}

// Extends the loop end by one ayah while the surah has more ayahs left.
private fun dockAdvanceLoop(
    current: Int,
    surah: Surah,
    start: Int,
    onLoop: (Boolean, Int, Int, Int) -> Unit,
    config: HifzLoopConfig,
) {
    // With a 7-ayah surah, current 3 gives end 4, while current 7 wraps the end back to start,
    // leaving a one-ayah range; the enabled flag passes through unchanged.
    val nextEnd = if (current < surah.ayahCount) current + 1 else start
    onLoop(config.enabled, start, nextEnd, config.repeatPerAyah)
}

private fun dockLoopEnabled(
    from: Int,
    to: Int,
    repeat: Int,
    onLoop: (Boolean, Int, Int, Int) -> Unit,
) {
    // Unlike the toggle, this always enables and uses the caller's repeat count instead of the
    // config's.
    onLoop(true, from, to, repeat)
}

@Composable
private fun AudioHarmonicVisualizer(
    isActive: Boolean,
    speed: Float,
    modifier: Modifier = Modifier,
) {
    val colors = localNoorColors.current
    // The transition exists only while active, so an inactive bar set draws a fixed phase of 0.
    val wavePhase = if (isActive) {
        val infinite = rememberInfiniteTransition(label = "quran_audio_wave")
        // Speed is clamped to 0.5..2, so one cycle lasts 2400 ms down to 600 ms; speed 1.5 gives
        // 800 ms.
        val phase by infinite.animateFloat(
            initialValue = 0f,
            targetValue = (PI * 2).toFloat(),
            animationSpec = infiniteRepeatable(
                animation = tween(durationMillis = (1200f / speed.coerceIn(0.5f, 2f)).toInt(), easing = LinearEasing),
                repeatMode = RepeatMode.Restart,
            ),
            label = "wave_phase",
        )
        phase
    } else {
        0f
    }

    // Keyed on the phase, so the draw lambda is rebuilt on every animation frame.
    val drawWave = remember(wavePhase, isActive, colors.goldPrimary, colors.emeraldAccent) {
        { scope: DrawScope ->
            val barCount = 5
            val gap = scope.size.width / 9f
            val barWidth = gap.coerceAtLeast(with(scope) { 2.dp.toPx() })
            repeat(barCount) { i ->
                val heightRatio = if (isActive) {
                    // Each bar lags the previous by 1.15 rad; the sine is mapped to 0..1, giving
                    // height ratios 0.28..1.0.
                    val wave = (sin(wavePhase + i * 1.15f) + 1f) * 0.5f
                    0.28f + wave * 0.72f
                } else {
                    // Static pattern: even bars 0.22 of the height, odd bars 0.36.
                    0.22f + ((i % 2) * 0.14f)
                }
                val barHeight = scope.size.height * heightRatio
                val top = (scope.size.height - barHeight) / 2f
                scope.drawRoundRect(
                    color = if (i % 2 == 0) colors.goldPrimary else colors.emeraldAccent,
                    topLeft = Offset(x = i * (0.85f * gap + barWidth), y = top),
                    size = Size(width = barWidth.coerceAtMost(with(scope) { 3.5.dp.toPx() }), height = barHeight),
                    cornerRadius = CornerRadius(with(scope) { 2.dp.toPx() }, with(scope) { 2.dp.toPx() }),
                )
            }
        }
    }

    Canvas(modifier = modifier, onDraw = drawWave)
}
