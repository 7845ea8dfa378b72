/*
 * Describes an overlay by integer id, Arabic name and description, category, position, shape,
 * animation, duration in milliseconds and easing curve.
 */
package com.example.domain.model

data class AthkarOverlayStyle(
    val id: Int,
    val nameAr: String,
    val descriptionAr: String,
    val category: OverlayCategory,
    val position: OverlayPosition,
    val shapeType: OverlayShapeType,
    val animationType: OverlayAnimationType,
    val durationMs: Int,
    val curve: OverlayCurveType
)
