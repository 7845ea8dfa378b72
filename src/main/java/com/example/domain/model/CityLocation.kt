/*
 * Pairs a city's Arabic name and country with its coordinates and time-zone id.
 */
package com.example.domain.model

data class CityLocation(
    val id: String,
    val nameArabic: String,
    val countryArabic: String,
    val latitude: Double,
    val longitude: Double,
    val timeZoneId: String
)
