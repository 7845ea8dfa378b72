/*
 * Generates ambient background audio procedurally and plays it through an Android AudioTrack,
 * along with a short one-shot tap cue. Public calls change the mute flag, the selected soundscape
 * and a target gain, and they publish the result as a StateFlow. A single streaming coroutine
 * synthesizes samples chunk by chunk. It reads the volatile gain, the soundscape and a generation
 * counter on every pass, so callers never touch the audio thread directly. Each stream start
 * increments the generation counter. A loop stops as soon as the counter no longer matches the
 * value it started with, which keeps a stale loop or a delayed stop from affecting a newer stream.
 */
package com.example.domain.engine

import android.media.AudioAttributes
import android.media.AudioFormat
import android.media.AudioTrack
import kotlin.math.exp
import kotlin.math.sin
import kotlin.random.Random
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

/**
 * Procedural ambience using AudioTrack streaming.
 */
class AmbientSoundEngine(
    private val scope: CoroutineScope
) {
    private val _state = MutableStateFlow(AmbientSoundState())
    val state: StateFlow<AmbientSoundState> = _state.asStateFlow()

    /**
     * Read once per chunk by the loop, so a new soundscape is heard at the next chunk boundary
     * without restarting the track, and the filter and phase state carry over.
     */
    @Volatile private var currentSoundscape = AmbientSoundscape.DAWN_BREEZE
    private var streamJob: Job? = null
    /**
     * Increments on every start and hard stop, and each loop and each pending stop captures it to
     * detect that it is out of date.
     */
    @Volatile private var streamGeneration = 0L
    /**
     * Either 1 or 0. The loop eases its running gain toward this value on every sample, so
     * changing it fades the sound instead of cutting it.
     */
    @Volatile private var targetGain = 0f
    /**
     * Lets stopForBackground release the track from outside the loop.
     */
    @Volatile private var activeStreamTrack: android.media.AudioTrack? = null
    private var chimeJob: Job? = null

    /**
     * The stream starts only when the engine is unmuted after the optional unmute step. A muted
     * engine with unmuteIfInitial false stays silent.
     */
    fun activateFromUserGesture(unmuteIfInitial: Boolean = false) {
        if (unmuteIfInitial && _state.value.isMuted) {
            _state.update { it.copy(isMuted = false) }
        }
        if (!_state.value.isMuted) {
            startStreamIfNeeded()
        }
    }

    fun toggleMute() {
        val newMuted = !_state.value.isMuted
        _state.update { it.copy(isMuted = newMuted) }
        if (newMuted) {
            stopStreamSmoothly()
        } else {
            startStreamIfNeeded()
        }
    }

    /**
     * Does nothing if the engine is already muted, so it never schedules a second delayed stop.
     */
    fun mute() {
        if (!_state.value.isMuted) {
            _state.update { it.copy(isMuted = true) }
            stopStreamSmoothly()
        }
    }

    /**
     * Selecting a soundscape always leaves the engine unmuted and playing. If a stream is already
     * active, only the gain and the soundscape it reads change.
     */
    fun setSoundscape(soundscape: AmbientSoundscape) {
        currentSoundscape = soundscape
        _state.update { it.copy(soundscape = soundscape) }
        if (_state.value.isMuted) {
            _state.update { it.copy(isMuted = false) }
            startStreamIfNeeded()
        } else {
            startStreamIfNeeded()
        }
    }

    /** Sets the stream volume (0..1) and applies it to the playing track. */
    fun setVolume(volume: Float) {
        val clamped = volume.coerceIn(0f, 1f)
        _state.update { it.copy(volume = clamped) }
        activeStreamTrack?.setVolume(clamped)
    }

    /**
     * The modulo wraps the last soundscape back to the first one.
     */
    fun cycleSoundscape() {
        val all = AmbientSoundscape.values()
        val idx = all.indexOf(_state.value.soundscape)
        setSoundscape(all[(idx + 1) % all.size])
    }

    /**
     * Soft dhikr tap cue with a very short decay. Respects mute.
     */
    fun playSoftDhikrPulse() {
        if (_state.value.isMuted) return
        // Cancelling a previous pulse that is still in its delay lands in the catch below, so that
        // pulse's stop and release still run.
        chimeJob?.cancel()
        chimeJob = scope.launch(Dispatchers.Default) {
            val rate = 22050
            val dur = 0.16
            // At 22050 Hz for 0.16 s this gives 3528 samples.
            val samples = (rate * dur).toInt()
            val freq1 = 528.0
            val freq2 = 792.0
            val pcm = ShortArray(samples)
            for (i in 0 until samples) {
                val t = i.toDouble() / rate
                // Gentle attack over the first 15 ms avoids any click/spike.
                val attack = (i.toDouble() / (rate * 0.015)).coerceIn(0.0, 1.0)
                // At the end of the clip, exp(-0.16 × 18) ≈ 0.056, so the tone has almost faded
                // out before it is stopped.
                val decay = exp(-t * 18.0)
                val wave = sin(2 * Math.PI * freq1 * t) * 0.7 + sin(2 * Math.PI * freq2 * t) * 0.3
                // The two partials are weighted to sum to at most 1, so the peak is about 0.08 ×
                // 32767 ≈ 2621, far below clipping.
                pcm[i] = (wave * attack * decay * 0.08 * 32767)
                    .toInt()
                    .coerceIn(Short.MIN_VALUE.toInt(), Short.MAX_VALUE.toInt())
                    .toShort()
            }
            var track: AudioTrack? = null
            try {
                track = AudioTrack.Builder()
                    .setAudioAttributes(
                        AudioAttributes.Builder()
                            .setUsage(AudioAttributes.USAGE_MEDIA)
                            .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                            .build()
                    )
                    .setAudioFormat(
                        AudioFormat.Builder()
                            .setSampleRate(rate)
                            .setEncoding(AudioFormat.ENCODING_PCM_16BIT)
                            .setChannelMask(AudioFormat.CHANNEL_OUT_MONO)
                            .build()
                    )
                    .setBufferSizeInBytes(pcm.size * 2)
                    .setTransferMode(AudioTrack.MODE_STATIC)
                    .build()
                track.write(pcm, 0, pcm.size)
                track.play()
                // Waits a little longer than the 160 ms clip so the static buffer finishes playing
                // before stop and release.
                delay(190)
            } catch (_: Throwable) { /* audio may be unavailable in some environments */ }
            try { track?.stop(); track?.release() } catch (_: Throwable) {}
        }
    }

    private fun startStreamIfNeeded() {
        // Set before the active-job check so that a stream which is still fading out picks the
        // gain back up. It also makes a pending delayed stop see a nonzero gain and skip its
        // cancel.
        targetGain = 1f
        if (streamJob?.isActive == true) return

        _state.update { it.copy(isPlaying = true) }
        streamGeneration++
        val gen = streamGeneration

        streamJob = scope.launch(Dispatchers.Default) {
            val rate = 22050
            val ch = AudioFormat.CHANNEL_OUT_MONO
            val fmt = AudioFormat.ENCODING_PCM_16BIT
            // The buffer is at least 2048 bytes. Its size in bytes is later halved to give the
            // chunk length in 16-bit samples: 2048 bytes is 1024 samples, or about 46 ms.
            val minBuf = AudioTrack.getMinBufferSize(rate, ch, fmt).coerceAtLeast(2048)

            // Set only once the playback loop owns the track; the early exit releases it itself.
            var track: AudioTrack? = null
            try {
                val newTrack: AudioTrack = AudioTrack.Builder()
                    .setAudioAttributes(
                        AudioAttributes.Builder()
                            .setUsage(AudioAttributes.USAGE_MEDIA)
                            .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                            .build()
                    )
                    .setAudioFormat(
                        AudioFormat.Builder()
                            .setSampleRate(rate)
                            .setEncoding(fmt)
                            .setChannelMask(ch)
                            .build()
                    )
                    .setBufferSizeInBytes(minBuf)
                    .setTransferMode(AudioTrack.MODE_STREAM)
                    .build()

                // Building the track can take long enough for a stop or a newer start to happen
                // first. In that case the new track is released here and never becomes the active
                // one.
                if (!isActive || gen != streamGeneration) {
                    try { newTrack.release() } catch (_: Throwable) {}
                    return@launch
                }
                track = newTrack
                activeStreamTrack = newTrack
                newTrack.setVolume(_state.value.volume)
                newTrack.play()

                val chunk = ShortArray(minBuf / 2)
                // The fixed seed makes every stream start produce the same noise sequence.
                val rng = Random(42)
                var lowPassNoise = 0f
                var smoothNoise = 0f
                var pinkFilter = 0f
                // slow breathing swell shared by all soundscapes
                val envelopePhaseStep = (2 * Math.PI * 0.11) / rate
                var phase = 0.0
                var fifthPhase = 0.0
                var octavePhase = 0.0
                var envPhase = 0.0
                var chimePhase = 0.0
                var chimeFreq = 840.0
                var waveGain = 0f
                var smoothedGain = 0f

                // The loop also ends on its own once a fade-out finishes. The running gain starts
                // at 0, so every stream fades in.
                while (isActive && gen == streamGeneration && (targetGain > 0.001f || smoothedGain > 0.005f)) {
                    val scape = currentSoundscape
                    for (i in chunk.indices) {
                        // A one-pole ease with a time constant of about 833 samples (38 ms).
                        // Falling from 1 to below 0.005 takes about 4400 samples, roughly 0.2 s,
                        // which is inside the 320 ms stop delay.
                        smoothedGain += (targetGain - smoothedGain) * 0.0012f
                        envPhase += envelopePhaseStep
                        if (envPhase > 2 * Math.PI) envPhase -= 2 * Math.PI
                        val envelope = (sin(envPhase) * 0.35 + 0.65).toFloat()

                        val sample = when (scape) {
                            AmbientSoundscape.DAWN_BREEZE -> {
                                // A one-pole low-pass on white noise, followed by a second, slower
                                // stage, gives a soft, dull hiss.
                                lowPassNoise += (rng.nextFloat() * 2f - 1f - lowPassNoise) * 0.032f
                                pinkFilter += (lowPassNoise - pinkFilter) * 0.018f
                                pinkFilter * envelope * 0.34f
                            }
                            AmbientSoundscape.TRANQUIL_WATER -> {
                                lowPassNoise += (rng.nextFloat() * 2f - 1f - lowPassNoise) * 0.095f
                                smoothNoise += (lowPassNoise - smoothNoise) * 0.045f
                                // A new tone is chosen only after the previous one has decayed.
                                // The chance is 1 in 14000 per sample, an average wait of about
                                // 0.63 s, and the frequency falls between 620 and 1060 Hz.
                                if (waveGain < 0.002f && rng.nextInt(14000) == 0) {
                                    chimeFreq = rng.nextDouble() * 440.0 + 620.0
                                    waveGain = 0.08f
                                }
                                chimePhase += chimeFreq * (2 * Math.PI) / rate
                                if (chimePhase > 2 * Math.PI) chimePhase -= 2 * Math.PI
                                val chimeSample = sin(chimePhase).toFloat() * waveGain
                                // Decaying from 0.08 to 0.002 takes about 1050 samples, roughly 48
                                // ms.
                                waveGain *= 0.9965f
                                val stream = smoothNoise * 0.24f
                                (stream + chimeSample) * envelope
                            }
                            AmbientSoundscape.SACRED_HARMONIC -> {
                                phase += 2 * Math.PI * 110.0 / rate
                                fifthPhase += 2 * Math.PI * 164.81 / rate
                                octavePhase += 2 * Math.PI * 220.0 / rate
                                while (phase > 2 * Math.PI) phase -= 2 * Math.PI
                                while (fifthPhase > 2 * Math.PI) fifthPhase -= 2 * Math.PI
                                while (octavePhase > 2 * Math.PI) octavePhase -= 2 * Math.PI
                                // The weights sum to 1, so the chord's peak stays within ±0.075
                                // before the envelope and the master gain.
                                val root = sin(phase) * 0.55
                                val fifth = sin(fifthPhase) * 0.30
                                val octave = sin(octavePhase) * 0.15
                                (root + fifth + octave).toFloat() * envelope * 0.075f
                            }
                        }
                        val scaled = sample * smoothedGain * 0.28f
                        chunk[i] = (scaled * 32767f)
                            .toInt()
                            .coerceIn(Short.MIN_VALUE.toInt(), Short.MAX_VALUE.toInt())
                            .toShort()
                    }
                    // This write blocks until the buffer has room, which paces the loop at the
                    // playback rate. A negative value is an error code and ends the stream.
                    val written = newTrack.write(chunk, 0, chunk.size)
                    if (written < 0) break
                }
            } catch (_: Throwable) {
            } finally {
                // Clears the shared reference only if it still points to this loop's own track.
                if (activeStreamTrack === track) activeStreamTrack = null
                // Skipped when a newer stream or a hard stop has taken over, so a newer stream's
                // playing flag is not cleared.
                if (gen == streamGeneration) _state.update { it.copy(isPlaying = false) }
                try { track?.stop(); track?.release() } catch (_: Throwable) {}
            }
        }
    }

    private fun stopStreamSmoothly() {
        targetGain = 0f
        val captured = streamGeneration
        // Relies on the loop's own fade-out. After 320 ms the job is cancelled only if no restart
        // has raised the gain and no other start or stop has changed the generation.
        scope.launch {
            delay(320)
            if (targetGain == 0f && captured == streamGeneration) {
                streamGeneration++
                streamJob?.cancel()
                streamJob = null
                _state.update { it.copy(isPlaying = false) }
            }
        }
    }

    /**
     * Stops the stream and the chime at once, releases the active track and leaves the engine muted.
     * The playback loop also checks `targetGain`, so it is set to 0 here as well.
     */
    fun stopForBackground() {
        // The increment ends the loop at its next check and makes any pending delayed stop skip
        // its work.
        streamGeneration++
        targetGain = 0f
        streamJob?.cancel()
        streamJob = null
        chimeJob?.cancel()
        chimeJob = null
        // The track is released here without waiting for the coroutine to notice cancellation.
        // Each call is guarded so that a failure in one still lets the following calls run.
        activeStreamTrack?.let { t ->
            try { t.pause() } catch (_: Throwable) {}
            try { t.flush() } catch (_: Throwable) {}
            try { t.stop() } catch (_: Throwable) {}
            try { t.release() } catch (_: Throwable) {}
        }
        activeStreamTrack = null
        // Unlike a plain mute, this also forces the playing flag off at once, because the loop's
        // cleanup skips the flag after the generation has changed.
        _state.update { it.copy(isPlaying = false, isMuted = true) }
    }

    /** Full release of all audio resources. */
    fun release() {
        // Shares the same path as going to the background, so afterwards the engine is muted and a
        // user gesture or an unmuting call is needed to play again.
        stopForBackground()
    }
}
