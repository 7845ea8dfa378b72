/*
 * Immutable snapshot of recitation playback pointing at one ayah; the defaults describe an idle
 * player at surah 1, ayah 1, normal speed, no repeat, and no reciter chosen.
 */
package com.example.domain.model

data class RecitationState(
    val surahId: Int = 1,
    val ayahNumber: Int = 1,
    val status: AudioPlaybackStatus = AudioPlaybackStatus.IDLE,
    val reciter: Reciter? = null,
    val progressFraction: Float = 0f,
    val playbackSpeed: Float = 1f,
    val repeatMode: RecitationRepeatMode = RecitationRepeatMode.NONE,
    val durationMs: Int = 0,
    val positionMs: Int = 0,
    val statusMessage: String? = null,
    val hifzLoop: HifzLoopConfig = HifzLoopConfig()
)
