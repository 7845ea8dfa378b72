/*
 * Click handler of a city card: selects the city and closes the city sheet.
 */
package com.example.ui.screens

import androidx.compose.runtime.MutableState
import com.example.domain.model.CityLocation

internal class PrayerQiblaCityClick(
    private val onSelectCity: (CityLocation) -> Unit,
    private val city: CityLocation,
    private val showCitySheet: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        onSelectCity(city)
        showCitySheet.value = false
    }
}
