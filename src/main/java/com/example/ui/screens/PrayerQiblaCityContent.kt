/*
 * Body of a city card: the city and country names, with a check mark on the selected city.
 */
package com.example.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.CheckCircle
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import com.example.domain.model.CityLocation
import com.example.ui.theme.NoorExtendedColors

/**
 * The caller decides selected, and it changes only two things here: the colour of the city name
 * and whether the check icon is composed.
 */
@Composable
internal fun PrayerQiblaCityContent(selected: Boolean, city: CityLocation, noorColors: NoorExtendedColors) {
    // SpaceBetween pushes the name column to the start and the icon to the end; when the icon is
    // absent, the lone column stays at the start.
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically
    ) {
        Column {
            // Only the city name reacts to selection: gold when selected, the primary text colour
            // otherwise.
            Text(
                text = city.nameArabic,
                style = MaterialTheme.typography.titleMedium,
                fontWeight = FontWeight.Bold,
                color = if (selected) noorColors.goldPrimary else noorColors.textPrimary
            )
            // The country line keeps the secondary colour whether or not the city is selected.
            Text(
                text = city.countryArabic,
                style = MaterialTheme.typography.bodySmall,
                color = noorColors.textSecondary
            )
        }
        if (selected) {
            // The icon has a spoken description because, apart from the name's colour, it is the
            // only sign of selection.
            Icon(
                imageVector = Icons.Rounded.CheckCircle,
                contentDescription = "المدينة المختارة",
                tint = noorColors.goldPrimary
            )
        }
    }
}
