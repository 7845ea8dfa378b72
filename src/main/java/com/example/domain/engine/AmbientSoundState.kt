/*
 * Immutable snapshot of ambient audio: muted flag, playing flag, the selected soundscape and the volume.
 */
package com.example.domain.engine

data class AmbientSoundState(
    val isMuted: Boolean = true, // Sounds off by default!
    val isPlaying: Boolean = false,
    val soundscape: AmbientSoundscape = AmbientSoundscape.DAWN_BREEZE,
    val volume: Float = 1f
)
