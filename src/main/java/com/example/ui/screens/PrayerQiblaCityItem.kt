/*
 * Renders one city from a list as a clickable card in a lazy list. The card is marked selected
 * when the city matches the schedule's city. Clicks go to a PrayerQiblaCityClick built from the
 * selection callback, the city and the shared sheet-visibility state.
 */
package com.example.ui.screens

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier

import com.example.domain.model.CityLocation
import com.example.domain.model.PrayerSchedule
import com.example.ui.components.SanctuaryCard
import com.example.ui.theme.NoorExtendedColors

internal class PrayerQiblaCityItem(
    private val items:        List<CityLocation>,
    private val schedule:     PrayerSchedule,
    private val onSelectCity: (CityLocation) -> Unit,
    private val showCitySheet: MutableState<Boolean>,
    private val noorColors:    NoorExtendedColors
) {
    @Composable
    fun invoke(scope: LazyItemScope, index: Int) {
        val city     = items[index]
        // A manually chosen city is only marked while the schedule isn't GPS-based.
        val selected = city.id == schedule.city.id && !schedule.isFromGps
        // remember is keyed on onSelectCity and city, so the same click handler survives
        // recompositions until either of them changes.
        SanctuaryCard(
            modifier = Modifier.fillMaxWidth(),
            onClick  = remember(onSelectCity, city) { PrayerQiblaCityClick(onSelectCity, city, showCitySheet) },
            selected = selected
        ) {
            PrayerQiblaCityContent(selected, city, noorColors)
        }
    }
}
