/*
 * Holds fixed composable content blocks for the prayer and qibla screen as shared values. Each one
 * runs in a RowScope, so its children lie side by side in the caller's row. Icons are 18 dp, and
 * text uses the theme's labelLarge style.
 */
package com.example.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.LocationCity
import androidx.compose.material.icons.rounded.MyLocation
import androidx.compose.material.icons.rounded.Tune
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

object PrayerQiblaScreenContents {

    /**
     * This is the only icon here with a contentDescription, because no text label sits next to it
     * for accessibility services to read.
     */
    internal val calculationMethodButtonContent: @Composable RowScope.() -> Unit = @Composable {
        Icon(
            imageVector = Icons.Rounded.Tune,
            contentDescription = "طريقة الحساب",
            modifier = Modifier.size(18.dp),
        )
    }

    internal val cityButtonContent: @Composable RowScope.() -> Unit = @Composable {
        // The icon is decorative, since the "المدينة" text after the 6 dp spacer names the action.
        Icon(
            imageVector = Icons.Rounded.LocationCity,
            contentDescription = null,
            modifier = Modifier.size(18.dp),
        )
        Spacer(modifier = Modifier.width(6.dp))
        Text(
            "المدينة",
            style = MaterialTheme.typography.labelLarge,
        )
    }

    internal val myLocationButtonContent: @Composable RowScope.() -> Unit = @Composable {
        Icon(
            imageVector = Icons.Rounded.MyLocation,
            contentDescription = null,
            modifier = Modifier.size(18.dp),
        )
        Spacer(modifier = Modifier.width(6.dp))
        // labelLarge is read from MaterialTheme, so this text follows the current theme.
        Text(
            "موقعي",
            style = MaterialTheme.typography.labelLarge,
        )
    }
}
