/*
 * Exposes overlay customization settings from preferences, writes clamped user changes back, and
 * forwards start and stop requests to the floating overlay service. Settings are collected eagerly
 * into a StateFlow, so the live test can read the stored style synchronously. Audio, ambient sound
 * and compass engines plus optional jobs live for the ViewModel's lifetime and are torn down in
 * onCleared.
 */
package com.example.ui.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.example.data.local.PreferencesManager
import com.example.domain.engine.AmbientSoundEngine
import com.example.domain.engine.CompassSensorManager
import com.example.domain.engine.QuranAudioController
import com.example.domain.model.OverlayCustomizationSettings
import com.example.domain.overlay.FloatingAthkarOverlayService
import com.google.android.gms.tasks.CancellationTokenSource
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

class NoorViewModel(application: Application) : AndroidViewModel(application) {

    private val prefsManager = PreferencesManager(application)
    private val compassManager = CompassSensorManager(application)
    private val audioController = QuranAudioController(application)
    private val ambientSoundEngine = AmbientSoundEngine(application)
    private var locationRequestCancellation: CancellationTokenSource? = null
    private var tafsirLoadJob: Job? = null
    private var appUpdateCheckJob: Job? = null
    private var appUpdateDownloadJob: Job? = null
    private var quranAudioDownloadJob: Job? = null

    /**
     * Started eagerly so the value tracks preferences without a subscriber; until the first
     * emission it holds a default OverlayCustomizationSettings.
     */
    private val overlaySettings: StateFlow<OverlayCustomizationSettings> = prefsManager.overlaySettingsFlow.stateIn(
        scope = viewModelScope,
        started = SharingStarted.Eagerly,
        initialValue = OverlayCustomizationSettings()
    )

    fun setOverlayOpacity(opacity: Float) {
        viewModelScope.launch {
            // Each setter updates the stored settings in its own coroutine; opacity is clamped to
            // 0.45–1.0, so 0.2 is stored as 0.45.
            prefsManager.updateOverlaySettings { it.copy(opacity = opacity.coerceIn(0.45f, 1.0f)) }
        }
    }

    fun setOverlayFontSize(fontSizeSp: Float) {
        viewModelScope.launch {
            // Font size is kept within 12–22 sp; 30 becomes 22.
            prefsManager.updateOverlaySettings { it.copy(fontSize = fontSizeSp.coerceIn(12f, 22f)) }
        }
    }

    fun setOverlayDuration(seconds: Int) {
        viewModelScope.launch {
            // Display duration is kept within 4–10 seconds; 12 becomes 10.
            prefsManager.updateOverlaySettings { it.copy(durationSeconds = seconds.coerceIn(4, 10)) }
        }
    }

    fun setOverlayRepeatInterval(seconds: Int) {
        viewModelScope.launch {
            // Repeat interval is kept within 15–120 seconds; 5 becomes 15.
            prefsManager.updateOverlaySettings { it.copy(repeatIntervalSeconds = seconds.coerceIn(15, 120)) }
        }
    }

    fun setOverlayHaptic(enabled: Boolean) {
        viewModelScope.launch {
            prefsManager.updateOverlaySettings { it.copy(hapticEnabled = enabled) }
        }
    }

    /**
     * Uses the current snapshot's style id, which is the default style if preferences have not
     * emitted yet.
     */
    fun launchLiveOverlayTest() {
        FloatingAthkarOverlayService.startOrTrigger(
            getApplication(),
            overlaySettings.value.selectedStyleId
        )
    }

    fun stopLiveOverlay() {
        FloatingAthkarOverlayService.stop(getApplication())
    }

    override fun onCleared() {
        super.onCleared()
        // Safe calls skip jobs that were never started.
        tafsirLoadJob?.cancel()
        appUpdateCheckJob?.cancel()
        appUpdateDownloadJob?.cancel()
        quranAudioDownloadJob?.cancel()
        locationRequestCancellation?.cancel()
        // Dropping the reference after cancelling leaves no stale token behind.
        locationRequestCancellation = null
        // Releases the audio players and stops compass updates.
        audioController.release()
        ambientSoundEngine.release()
        compassManager.stop()
    }
}
