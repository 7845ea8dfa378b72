/*
 * Immutable snapshot of ambient audio: muted flag, playing flag and the selected soundscape.
 */
package com.example.domain.engine

data class AmbientSoundState(
    val isMuted: Boolean = true, // Sounds off by default!
    val isPlaying: Boolean = false,
    val soundscape: AmbientSoundscape = AmbientSoundscape.DAWN_BREEZE
)
