/*
 * Holds one particle's state: x, y, vx and vy can change, while radius, depth, alpha, twinkle and
 * hue stay fixed.
 */
package com.example.ui.components

data class SacredLightParticle(
    var x: Float,
    var y: Float,
    var vx: Float,
    var vy: Float,
    val baseRadiusDp: Float,
    val depthLayer: Int,
    val baseAlpha: Float,
    val twinkleSpeed: Float,
    val twinklePhase: Float,
    val hueVariant: Int,
)
