/*
 * Mutable per-frame state of one touch spark; life counts down from 1.
 */
package com.example.ui.components

data class TouchSparkParticle(
    var x: Float,
    var y: Float,
    var vx: Float,
    var vy: Float,
    val radiusDp: Float,
    var life: Float,
    val maxLifeSeconds: Float,
    val isEmerald: Boolean
)
