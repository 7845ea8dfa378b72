/*
 * Pairs a touch origin with its creation time in nanoseconds, keyed by id.
 */
package com.example.ui.components

import androidx.compose.ui.geometry.Offset

internal data class TouchLightRipple(
    val id: Long,
    val origin: Offset,
    val createdTimeNanos: Long
)
