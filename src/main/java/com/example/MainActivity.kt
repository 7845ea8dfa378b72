/*
 * Hosts the whole Compose UI in one activity and passes notification route targets into it.
 * onCreate starts telemetry, syncs shortcuts, reads the "extra_target_route" extra into observable
 * state, then sets content themed by the view model's preferences. onNewIntent updates that state
 * for later intents, and the shell clears it through the callback once it has handled the target.
 * onStop stops audio through the cached view model.
 */
package com.example

import android.content.Intent
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import com.example.analytics.NoorTelemetry
import com.example.domain.shortcuts.NoorShortcuts
import com.example.ui.theme.NoorAlAbadTheme
import com.example.ui.viewmodel.NoorViewModel

class MainActivity : ComponentActivity() {
    private var noorViewModel: NoorViewModel? = null
    /**
     * Compose state, so a target set from onNewIntent recomposes the shell; null means no target
     * is pending.
     */
    private var pendingNotificationTarget by mutableStateOf<String?>(null)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()
        NoorTelemetry.initialize(applicationContext)
        NoorShortcuts.syncDynamicShortcuts(applicationContext)
        pendingNotificationTarget = intent?.getStringExtra("extra_target_route")
        // Removing the extra stops later reads of this intent from finding the same route again.
        intent?.removeExtra("extra_target_route")
        setContent {
            val viewModel: NoorViewModel = viewModel()
            // Cached so onStop can reach the view model from outside composition; it stays null
            // until the first composition runs.
            noorViewModel = viewModel
            val prefs by viewModel.preferences.collectAsStateWithLifecycle()
            NoorAlAbadTheme(mode = prefs.lightingMode, fontId = prefs.uiFontId) {
                NoorAppShell(
                    viewModel = viewModel,
                    pendingNotificationTarget = pendingNotificationTarget,
                    onConsumeNotificationTarget = { pendingNotificationTarget = null }
                )
            }
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // setIntent makes getIntent return this newest intent instead of the launch intent.
        setIntent(intent)
        val target = intent.getStringExtra("extra_target_route")
        // A missing or blank route leaves any target that is still pending unchanged.
        if (!target.isNullOrBlank()) {
            pendingNotificationTarget = target
            intent.removeExtra("extra_target_route")
        }
    }

    override fun onStart() {
        super.onStart()
        NoorTelemetry.refreshHeartbeat()
    }

    override fun onStop() {
        // Does nothing if composition never assigned the view model.
        noorViewModel?.stopAudioForBackground()
        super.onStop()
    }
}
