/*
 * Hosts the TV launcher. It reads user preferences as lifecycle-aware Compose state and turns
 * telemetry collection on or off whenever that preference changes. It draws the launcher in a
 * fixed night theme with a right-to-left layout. Picking a destination starts the main activity
 * and passes the chosen route as an extra. The file also defines a private composable lambda that
 * draws a bold, padded Arabic label in the current MaterialTheme's onPrimary color and
 * titleMedium text style.
 */
package com.example

import android.content.Intent
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.example.analytics.NoorTelemetry
import com.example.data.local.PreferencesManager
import com.example.data.local.UserPreferencesState
import com.example.ui.theme.NoorAlAbadTheme
import com.example.ui.theme.NoorLightingMode

/**
 * A lambda value can be passed where a composable content slot is expected; onPrimary only
 * contrasts when the label is drawn over a primary-colored surface.
 */
private val openMushafNowLabel: @Composable () -> Unit = {
    Text(
        text = "فتح المصحف الآن",
        modifier = Modifier.padding(horizontal = 22.dp, vertical = 10.dp),
        color = MaterialTheme.colorScheme.onPrimary,
        fontWeight = FontWeight.Bold,
        style = MaterialTheme.typography.titleMedium
    )
}

class TvLauncherActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Telemetry is set up before composition, so the effect below can switch collection and
        // log events on its first run.
        NoorTelemetry.initialize(applicationContext)
        val prefs = PreferencesManager(applicationContext)

        setContent {
            // Default preferences apply until the flow first emits, so telemetry briefly follows
            // the default flag.
            val userPrefs by prefs.preferencesFlow.collectAsStateWithLifecycle(initialValue = UserPreferencesState())

            // Keyed on the flag, so the effect restarts only when the flag changes, not on every
            // recomposition.
            LaunchedEffect(userPrefs.telemetryEnabled) {
                NoorTelemetry.setCollectionEnabled(userPrefs.telemetryEnabled)
                if (userPrefs.telemetryEnabled) {
                    NoorTelemetry.refreshHeartbeat()
                    NoorTelemetry.logFeatureOpened("smart_tv")
                    NoorTelemetry.logAction("tv_launcher_opened", "smart_tv")
                }
            }

            NoorAlAbadTheme(
                NoorLightingMode.SACRED_NIGHT,
                userPrefs.uiFontId
            ) {
                CompositionLocalProvider(LocalLayoutDirection provides LayoutDirection.Rtl) {
                    // Remembered per activity, so the callback stays the same object across
                    // recompositions.
                    val openInMainApp: (String) -> Unit = remember(this) {
                        { route ->
                            startActivity(
                                Intent(this, MainActivity::class.java).apply {
                                    // Brings an existing main activity forward instead of stacking
                                    // a new one.
                                    flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
                                    putExtra("extra_target_route", route)
                                }
                            )
                        }
                    }
                    TvLauncherScreen(
                        userPrefs,
                        openInMainApp
                    )
                }
            }
        }
    }
}
