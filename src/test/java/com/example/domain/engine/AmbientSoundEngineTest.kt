/*
 * Drives AmbientSoundEngine through its state flow. toggleMute from the initial state unmutes and
 * starts playing. cycleSoundscape steps through AmbientSoundscape in declaration order and wraps
 * to the first after the last. stopForBackground mutes and stops.
 */
package com.example.domain.engine

import androidx.test.ext.junit.runners.AndroidJUnit4
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class AmbientSoundEngineTest {
    @Test
    fun unmutePlaysCyclingWrapsAndBackgroundStopMutes() {
        val scope = CoroutineScope(SupervisorJob())
        val engine = AmbientSoundEngine(scope)
        engine.toggleMute()
        assertEquals(AmbientSoundState(isMuted = false, isPlaying = true), engine.state.value)

        // Cycling through every soundscape comes back to the first.
        val all = AmbientSoundscape.values()
        engine.cycleSoundscape()
        assertEquals(all[1], engine.state.value.soundscape)
        repeat(all.size - 1) { engine.cycleSoundscape() }
        assertEquals(all[0], engine.state.value.soundscape)

        engine.stopForBackground()
        assertEquals(AmbientSoundState(isMuted = true, isPlaying = false), engine.state.value)
        // The engine's scope is cancelled at the end so no coroutine it launched outlives the
        // test.
        scope.cancel()
    }
}
