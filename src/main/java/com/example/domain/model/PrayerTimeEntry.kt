/*
 * One prayer's formatted time, its 24-hour parts, and whether it comes next.
 */
package com.example.domain.model

data class PrayerTimeEntry(
    val key: PrayerKey,
    val formattedTime: String,
    val hour24: Int,
    val minute: Int,
    val isNext: Boolean = false
)
