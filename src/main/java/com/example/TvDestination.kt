/*
 * Holds one launcher destination's display fields and an optional badge.
 */
package com.example

data class TvDestination(
    val id: String,
    val title: String,
    val description: String,
    val route: String,
    val symbol: String,
    val badge: String? = null
)
