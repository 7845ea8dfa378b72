/*
 * Plays Quran recitation one ayah at a time, using a new MediaPlayer for each ayah. Each ayah
 * plays from a cached file in QuranAudioDownloadRepository, or from the reciter's URL when no
 * cached file exists. Every change is published as a RecitationState through the state flow.
 * playAyah is the single entry point: it tears down the old player, prepares a new one and wires
 * its prepared, completion and error callbacks. Completion goes to handleAyahCompleted, which
 * takes the next ayah from the hifz loop first and the repeat mode second. A generation counter,
 * bumped in stopInternal, ties each callback and progress loop to the request that created it, so
 * events from an older request are dropped.
 */
package com.example.domain.engine

import android.content.Context
import android.media.AudioAttributes
import android.media.MediaPlayer
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import com.example.data.local.QuranAudioDownloadRepository
import com.example.domain.model.AudioPlaybackStatus
import com.example.domain.model.HifzLoopConfig
import com.example.domain.model.RecitationRepeatMode
import com.example.domain.model.RecitationState
import com.example.domain.model.Reciter
import com.example.domain.model.Surah
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

class QuranAudioController(
    private val context: Context,
    private val scope: CoroutineScope
) {
    private val audioDownloadRepository = QuranAudioDownloadRepository(context)
    /**
     * Single source of truth for the UI; every transition replaces the whole value through copy,
     * so collectors always see a consistent snapshot.
     */
    private val _state = MutableStateFlow(RecitationState())
    val state: StateFlow<RecitationState> = _state

    /**
     * Holds at most one live player; listeners compare against it to tell whether their player is
     * still the current one.
     */
    private var mediaPlayer: MediaPlayer? = null
    /**
     * Polling loop that mirrors player position into state; cancelled on pause, stop and failure.
     */
    private var progressJob: Job? = null
    // Bumped on every stop so callbacks from an older player are ignored.
    private var playbackGeneration: Long = 0L
    /**
     * Kept outside state because playAyah rebuilds RecitationState from scratch and needs the last
     * chosen speed and repeat mode.
     */
    private var currentSpeed = 1.0f
    private var currentRepeatMode = RecitationRepeatMode.NONE
    /**
     * Live hifz loop whose currentRepeatIndex advances in nextHifzStep; state receives a copy only
     * when playAyah, stop or updateHifzLoop publish it.
     */
    private var hifzConfig = HifzLoopConfig()

    /**
     * Optional neighbour lookups; when null, next and previous navigation stays inside the current
     * surah.
     */
    private var resolveNextSurah: ((Int) -> Surah?)? = null
    private var resolvePreviousSurah: ((Int) -> Surah?)? = null
    private var onPlaybackPositionChanged: ((Surah, Int) -> Unit)? = null

    /**
     * Must be called before crossing surah boundaries, otherwise the end of a surah wraps or stops
     * instead of advancing.
     */
    fun configureSurahNavigation(
        onResolveNextSurah: (currentSurahId: Int) -> Surah?,
        onResolvePreviousSurah: (currentSurahId: Int) -> Surah?,
        onPositionChanged: (surah: Surah, ayahNumber: Int) -> Unit
    ) {
        resolveNextSurah = onResolveNextSurah
        resolvePreviousSurah = onResolvePreviousSurah
        onPlaybackPositionChanged = onPositionChanged
    }

    /**
     * Clamps to 0.5–2.0, so a request of 3.0 stores 2.0. The new speed is applied to the player
     * right away only while it is playing; otherwise it waits for the next prepare or
     * resume.
     */
    fun setPlaybackSpeed(speed: Float) {
        val normalized = speed.coerceIn(0.5f, 2.0f)
        currentSpeed = normalized
        _state.value = _state.value.copy(playbackSpeed = normalized)
        val player = mediaPlayer ?: return
        if (_state.value.status == AudioPlaybackStatus.PLAYING) {
            runCatching { player.playbackParams = player.playbackParams.setSpeed(normalized) }
        }
    }

    /**
     * Leaves playbackParams untouched when the speed is within 0.01 of normal, so the default 1.0
     * never calls setSpeed on prepare or resume.
     */
    private fun applyPlaybackSpeedSafely(player: MediaPlayer, speed: Float) {
        if (kotlin.math.abs(speed - 1.0f) <= 0.01f) return
        runCatching {
            player.playbackParams = player.playbackParams.setSpeed(speed)
        }
    }

    /**
     * Cycles NONE → REPEAT_AYAH → REPEAT_SURAH → NONE and returns the new mode so the caller can
     * show it.
     */
    fun cycleRepeatMode(): RecitationRepeatMode {
        currentRepeatMode = when (currentRepeatMode) {
            RecitationRepeatMode.NONE -> RecitationRepeatMode.REPEAT_AYAH
            RecitationRepeatMode.REPEAT_AYAH -> RecitationRepeatMode.REPEAT_SURAH
            RecitationRepeatMode.REPEAT_SURAH -> RecitationRepeatMode.NONE
        }
        _state.value = _state.value.copy(repeatMode = currentRepeatMode)
        return currentRepeatMode
    }

    /**
     * Clamps the loop into the surah, so the end never precedes the start. Example: start 5, end
     * 3, max 7 and repeat 0 become start 5, end 5, repeat 1. The repeat counter restarts at 1.
     */
    fun updateHifzLoop(
        enabled: Boolean,
        startAyah: Int,
        endAyah: Int,
        repeatPerAyah: Int,
        maxAyahInSurah: Int
    ) {
        val safeMax = maxAyahInSurah.coerceAtLeast(1)
        val safeStart = startAyah.coerceIn(1, safeMax)
        val safeEnd = endAyah.coerceIn(safeStart, safeMax)
        val safeRepeat = repeatPerAyah.coerceIn(1, 10)
        hifzConfig = HifzLoopConfig(
            enabled = enabled,
            startAyah = safeStart,
            endAyah = safeEnd,
            repeatPerAyah = safeRepeat,
            currentRepeatIndex = 1
        )
        _state.value = _state.value.copy(hifzLoop = hifzConfig)
    }

    fun playAyah(surah: Surah, ayahNumber: Int, reciter: Reciter, resetHifzRepeat: Boolean = true) {
        val safeAyah = ayahNumber.coerceIn(1, surah.ayahCount)
        // Reclamps the loop to this surah's length because the loop may have been set for a longer
        // surah; hifz-driven replays pass false so the repeat count survives.
        if (resetHifzRepeat) {
            val safeStart = hifzConfig.startAyah.coerceIn(1, surah.ayahCount)
            val safeEnd = hifzConfig.endAyah.coerceIn(safeStart, surah.ayahCount)
            hifzConfig = hifzConfig.copy(
                startAyah = safeStart,
                endAyah = safeEnd,
                currentRepeatIndex = 1
            )
        }
        // Stops without resetting state and bumps the generation; capturing the generation
        // afterwards gives this request its own id.
        stopInternal(resetState = false)
        val requestGeneration = playbackGeneration

        _state.value = RecitationState(
            surahId = surah.id,
            ayahNumber = safeAyah,
            status = AudioPlaybackStatus.LOADING,
            reciter = reciter,
            progressFraction = 0f,
            playbackSpeed = currentSpeed,
            repeatMode = currentRepeatMode,
            durationMs = 0,
            positionMs = 0,
            statusMessage = "جارٍ تهيئة تلاوة ${reciter.nameArabic}",
            hifzLoop = hifzConfig
        )

        // A cached file wins over the network; playback fails early only when there is neither a
        // cached file nor an internet-capable network.
        val cachedFile = audioDownloadRepository.findCachedAyahFile(reciter, surah.id, safeAyah)
        if (cachedFile == null && !isNetworkAvailable()) {
            failPlayback(
                requestGeneration,
                "لا توجد نسخة محفوظة لهذه الآية ولا يتوفر اتصال إنترنت. نزّل السورة مسبقاً للاستماع دون اتصال."
            )
            return
        }

        // Speech content type with media usage; if construction throws, the request ends in ERROR
        // before any listener is attached.
        val player = try {
            MediaPlayer().apply {
                setAudioAttributes(
                    AudioAttributes.Builder()
                        .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH)
                        .setUsage(AudioAttributes.USAGE_MEDIA)
                        .build()
                )
            }
        } catch (_: Exception) {
            failPlayback(requestGeneration, "تعذر تهيئة مشغل الصوت على هذا الجهاز.")
            return
        }
        // Stored before listeners run, so their identity check against mediaPlayer can succeed.
        mediaPlayer = player

        // A stale prepare, from an older generation or another player, only releases itself.
        // Otherwise speed is applied before start, and the position callback fires only after
        // playback has begun.
        player.setOnPreparedListener { prepared ->
            if (requestGeneration != playbackGeneration || mediaPlayer != prepared) {
                runCatching { prepared.release() }
                return@setOnPreparedListener
            }
            try {
                applyPlaybackSpeedSafely(prepared, currentSpeed)
                prepared.start()
                _state.value = _state.value.copy(
                    status = AudioPlaybackStatus.PLAYING,
                    progressFraction = 0f,
                    durationMs = prepared.duration.coerceAtLeast(0),
                    positionMs = 0,
                    statusMessage = "يتلو الآن: ${surah.nameArabic} - آية $safeAyah"
                )
                onPlaybackPositionChanged?.invoke(surah, safeAyah)
                startProgressTracking(requestGeneration)
            } catch (_: Exception) {
                failPlayback(requestGeneration, "تعذر بدء التلاوة. حاول تشغيل الآية مرة أخرى.")
            }
        }

        // The finished player is released and cleared before handleAyahCompleted, so the next
        // playAyah's releasePlayer has nothing left to stop.
        player.setOnCompletionListener { completed ->
            if (requestGeneration != playbackGeneration || mediaPlayer != completed) return@setOnCompletionListener
            runCatching { completed.release() }
            mediaPlayer = null
            handleAyahCompleted(surah, safeAyah, reciter, requestGeneration)
        }

        // Returning true marks the error as handled, which prevents MediaPlayer from also firing
        // the completion listener.
        player.setOnErrorListener { failed, _, _ ->
            if (requestGeneration != playbackGeneration || mediaPlayer != failed) {
                runCatching { failed.release() }
                return@setOnErrorListener true
            }
            failPlayback(
                requestGeneration,
                "تعذر تحميل ملف التلاوة من المصدر الصوتي. تحقق من الاتصال ثم أعد المحاولة."
            )
            true
        }

        // prepareAsync returns at once; the outcome arrives through the prepared or error listener
        // attached above.
        try {
            if (cachedFile != null) {
                player.setDataSource(cachedFile.absolutePath)
            } else {
                player.setDataSource(reciter.ayahAudioUrl(surah.id, safeAyah))
            }
            player.prepareAsync()
        } catch (_: Exception) {
            failPlayback(
                requestGeneration,
                "تعذر الاتصال بمصدر التلاوة. تحقق من الإنترنت ثم أعد المحاولة."
            )
        }
    }

    /**
     * Starts at ayah 1 when nothing is playing or another surah is active. After the last ayah it
     * moves to the next surah, or back to ayah 1 when no next surah is resolved.
     */
    fun playNextAyah(surah: Surah, reciter: Reciter) {
        val current = _state.value
        if (current.surahId != surah.id || current.status == AudioPlaybackStatus.IDLE) {
            playAyah(surah, 1, reciter)
            return
        }
        if (current.ayahNumber < surah.ayahCount) {
            playAyah(surah, current.ayahNumber + 1, reciter)
        } else {
            val nextSurah = resolveNextSurah?.invoke(surah.id)
            if (nextSurah != null) playAyah(nextSurah, 1, reciter)
            else playAyah(surah, 1, reciter)
        }
    }

    /**
     * Mirror of playNextAyah: from ayah 1 it jumps to the previous surah's last ayah, or to this
     * surah's last ayah when no previous surah is resolved.
     */
    fun playPreviousAyah(surah: Surah, reciter: Reciter) {
        val current = _state.value
        if (current.surahId != surah.id || current.status == AudioPlaybackStatus.IDLE) {
            playAyah(surah, 1, reciter)
            return
        }
        if (current.ayahNumber > 1) {
            playAyah(surah, current.ayahNumber - 1, reciter)
        } else {
            val previousSurah = resolvePreviousSurah?.invoke(surah.id)
            if (previousSurah != null) {
                playAyah(previousSurah, previousSurah.ayahCount, reciter)
            } else {
                playAyah(surah, surah.ayahCount, reciter)
            }
        }
    }

    /**
     * Works only while playing or paused. Example: duration 60000 ms and fraction 0.25 seek to
     * 15000 ms. Duration is floored at 1 to keep the math valid while it is still unknown.
     */
    fun seekToFraction(fraction: Float) {
        val normalized = fraction.coerceIn(0f, 1f)
        val status = _state.value.status
        val player = mediaPlayer ?: return
        if (status == AudioPlaybackStatus.PLAYING || status == AudioPlaybackStatus.PAUSED) {
            runCatching {
                val duration = player.duration.coerceAtLeast(1)
                val target = (duration * normalized).toInt()
                player.seekTo(target)
                _state.value = _state.value.copy(
                    progressFraction = normalized,
                    durationMs = duration,
                    positionMs = target
                )
            }
        }
    }

    /**
     * Dispatch on current status for this surah: PLAYING pauses, PAUSED resumes, ERROR retries the
     * same ayah, and LOADING ignores the tap. Any other case, including a different surah, starts
     * fresh.
     */
    fun togglePlayPause(surah: Surah, currentAyah: Int, reciter: Reciter) {
        val current = _state.value
        if (current.status == AudioPlaybackStatus.PLAYING && current.surahId == surah.id) {
            val player = mediaPlayer
            // A PLAYING status with no player means the player was lost, so the controller reports
            // an error rather than pausing nothing.
            if (player == null) {
                failPlayback(
                    playbackGeneration,
                    "فُقد اتصال مشغل الصوت. أعد تشغيل الآية."
                )
                return
            }
            runCatching {
                player.pause()
                progressJob?.cancel()
                _state.value = current.copy(
                    status = AudioPlaybackStatus.PAUSED,
                    statusMessage = "التلاوة متوقفة مؤقتاً"
                )
            }.onFailure {
                failPlayback(playbackGeneration, "تعذر إيقاف التلاوة مؤقتاً.")
            }
            return
        }
        if (current.status == AudioPlaybackStatus.PAUSED && current.surahId == surah.id) {
            val player = mediaPlayer
            // Without a player, a paused ayah is replayed from its start rather than resumed.
            if (player == null) {
                playAyah(surah, current.ayahNumber, reciter)
                return
            }
            runCatching {
                runCatching { player.playbackParams = player.playbackParams.setSpeed(currentSpeed) }
                player.start()
                _state.value = current.copy(
                    status = AudioPlaybackStatus.PLAYING,
                    statusMessage = "يتلو الآن: ${surah.nameArabic} - آية ${current.ayahNumber}"
                )
                startProgressTracking(playbackGeneration)
            }.onFailure {
                failPlayback(playbackGeneration, "تعذر استئناف التلاوة. أعد تشغيل الآية.")
            }
            return
        }
        if (current.status == AudioPlaybackStatus.ERROR && current.surahId == surah.id) {
            playAyah(surah, current.ayahNumber, reciter)
            return
        }
        if (current.status == AudioPlaybackStatus.LOADING && current.surahId == surah.id) {
            return
        }
        // With hifz enabled, a fresh start begins at the loop start instead of the ayah the caller
        // passed.
        val startAyah = if (hifzConfig.enabled) hifzConfig.startAyah.coerceIn(1, surah.ayahCount) else currentAyah
        playAyah(surah, startAyah, reciter)
    }

    fun stop() {
        stopInternal(resetState = true)
    }

    /**
     * Bumping the generation first makes any in-flight callbacks and the progress loop treat
     * themselves as stale before the player is released.
     */
    private fun stopInternal(resetState: Boolean) {
        playbackGeneration += 1
        progressJob?.cancel()
        progressJob = null
        releasePlayer()
        if (resetState) {
            hifzConfig = hifzConfig.copy(currentRepeatIndex = 1)
            _state.value = _state.value.copy(
                status = AudioPlaybackStatus.IDLE,
                progressFraction = 0f,
                durationMs = 0,
                positionMs = 0,
                statusMessage = null,
                hifzLoop = hifzConfig
            )
        }
    }

    /**
     * Clears the field before tearing down, and detaches listeners first so stop and release
     * cannot trigger callbacks into the controller. Each step is wrapped because a player in an
     * error state may throw.
     */
    private fun releasePlayer() {
        val player = mediaPlayer ?: return
        mediaPlayer = null
        runCatching { player.setOnPreparedListener(null) }
        runCatching { player.setOnCompletionListener(null) }
        runCatching { player.setOnErrorListener(null) }
        runCatching { player.stop() }
        runCatching { player.release() }
    }

    /**
     * Runs on Main because MediaPlayer callbacks and the player's state live there. The loop ends
     * on cancel, a generation change or a missing player.
     */
    private fun startProgressTracking(requestGeneration: Long) {
        progressJob?.cancel()
        progressJob = scope.launch(Dispatchers.Main) {
            while (isActive && requestGeneration == playbackGeneration) {
                val player = mediaPlayer ?: break
                try {
                    // Updates state only while audible. Example: position 4500 of 9000 ms gives
                    // progress 0.5, refreshed roughly every 180 ms.
                    if (player.isPlaying) {
                        val dur = player.duration.coerceAtLeast(1)
                        val pos = player.currentPosition.coerceIn(0, dur)
                        _state.value = _state.value.copy(
                            progressFraction = pos.toFloat() / dur,
                            durationMs = dur,
                            positionMs = pos
                        )
                    }
                } catch (_: Exception) {
                    failPlayback(
                        requestGeneration,
                        "انقطع مشغل الصوت. أعد تشغيل الآية للمتابعة."
                    )
                    break
                }
                delay(180)
            }
        }
    }

    /**
     * Returns null when hifz is off. Example with loop 3–5 and repeat 2: ayah 3 replays once, then
     * 4, then 5; after ayah 5's repeats, playback returns to 3. An ayah outside the loop jumps to
     * the loop start.
     */
    private fun nextHifzStep(surah: Surah, currentAyah: Int): Int? {
        if (!hifzConfig.enabled) return null
        val safeStart = hifzConfig.startAyah.coerceIn(1, surah.ayahCount)
        val safeEnd = hifzConfig.endAyah.coerceIn(safeStart, surah.ayahCount)
        if (currentAyah in safeStart..safeEnd && hifzConfig.currentRepeatIndex < hifzConfig.repeatPerAyah) {
            hifzConfig = hifzConfig.copy(currentRepeatIndex = hifzConfig.currentRepeatIndex + 1)
            return currentAyah.coerceIn(safeStart, safeEnd)
        }
        hifzConfig = hifzConfig.copy(currentRepeatIndex = 1)
        return if (currentAyah in safeStart until safeEnd) currentAyah + 1 else safeStart
    }

    private fun handleAyahCompleted(
        surah: Surah,
        currentAyah: Int,
        reciter: Reciter,
        completedGeneration: Long
    ) {
        // Ignores completions from a request that a stop or a new play has already superseded.
        if (completedGeneration != playbackGeneration) return
        nextHifzStep(surah, currentAyah)?.let { nextAyah ->
            playAyah(surah, nextAyah, reciter, resetHifzRepeat = false)
            return
        }
        // Repeat mode applies only when the hifz loop did not pick the next ayah.
        when (currentRepeatMode) {
            RecitationRepeatMode.NONE -> {
                if (currentAyah < surah.ayahCount) {
                    playAyah(surah, currentAyah + 1, reciter)
                } else {
                    val nextSurah = resolveNextSurah?.invoke(surah.id)
                    if (nextSurah != null) {
                        playAyah(nextSurah, 1, reciter)
                    } else {
                        // With no next surah, the NONE mode ends in IDLE, whereas REPEAT_SURAH
                        // wraps to ayah 1.
                        stopInternal(resetState = true)
                    }
                }
            }
            RecitationRepeatMode.REPEAT_AYAH -> playAyah(surah, currentAyah, reciter)
            RecitationRepeatMode.REPEAT_SURAH -> {
                playAyah(surah, if (currentAyah < surah.ayahCount) currentAyah + 1 else 1, reciter)
            }
        }
    }

    private fun failPlayback(requestGeneration: Long, message: String) {
        // A failure from a superseded request is dropped, so it cannot overwrite the state of
        // newer playback.
        if (requestGeneration != playbackGeneration) return
        progressJob?.cancel()
        progressJob = null
        releasePlayer()
        _state.value = _state.value.copy(
            status = AudioPlaybackStatus.ERROR,
            progressFraction = 0f,
            durationMs = 0,
            positionMs = 0,
            statusMessage = message
        )
    }

    /**
     * True only when the active network reports internet capability; a missing service, network or
     * capability set counts as offline.
     */
    private fun isNetworkAvailable(): Boolean {
        val connectivityManager =
            context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
                ?: return false
        val network = connectivityManager.activeNetwork ?: return false
        val capabilities = connectivityManager.getNetworkCapabilities(network) ?: return false
        return capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
    }

    /**
     * Same as stop; it leaves no player or progress job behind for the owner to clean up.
     */
    fun release() {
        stopInternal(resetState = true)
    }
}
