/*
 * Plays one of three vibration patterns on the device vibrator for a tasbih event. The single
 * entry point finds a vibrator for the running API level and gives up quietly if there is none. It
 * then builds an amplitude-controlled effect on API 26 and above, or uses the older pattern-only
 * call below that. Both branches use the same timings, and any exception from the vibrator is
 * swallowed.
 */
package com.example.domain.engine

import android.content.Context
import android.os.Build
import android.os.VibrationEffect
import android.os.Vibrator
import android.os.VibratorManager

/**
 * Tasbih haptic patterns: short “tick”, mid “milestone”, long “done”.
 * Uses [VibrationEffect] on API 26+, legacy [Vibrator.vibrate] otherwise.
 */
object SmartHapticEngine {

    /**
     * Each kind maps to one fixed pattern in triggerTasbihPulse.
     */
    enum class TasbihPulseKind {
        SINGLE_TICK,
        MILESTONE_33,
        TARGET_COMPLETED,
    }

    /**
     * Suppressed because VIBRATOR_SERVICE and the legacy vibrate overloads are deprecated but are
     * still used on older API levels.
     */
    @Suppress("DEPRECATION")
    fun triggerTasbihPulse(context: Context, kind: TasbihPulseKind) {
        // VibratorManager exists only from API 31, so earlier versions ask for the Vibrator
        // service directly; a missing service becomes null through the safe casts.
        val vibrator: Vibrator? = if (Build.VERSION.SDK_INT >= 31) {
            val manager = context.getSystemService(Context.VIBRATOR_MANAGER_SERVICE) as? VibratorManager
            manager?.defaultVibrator
        } else {
            context.getSystemService(Context.VIBRATOR_SERVICE) as? Vibrator
        }
        if (vibrator == null || !vibrator.hasVibrator()) return

        // Any Throwable, such as a missing VIBRATE permission, is caught so that haptics can never
        // break the caller.
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                when (kind) {
                    TasbihPulseKind.SINGLE_TICK -> {
                        val durationMs = 18L
                        val amplitude = 110
                        vibrator.vibrate(VibrationEffect.createOneShot(durationMs, amplitude))
                    }
                    TasbihPulseKind.MILESTONE_33 -> {
                        // Timings alternate off and on, starting with off. Here that is 0 ms off,
                        // 35 ms at amplitude 150, 65 ms off and then 55 ms at 210, which makes 155
                        // ms in total.
                        val timings = longArrayOf(0L, 35L, 65L, 55L)
                        val amplitudes = intArrayOf(0, 150, 0, 210)
                        vibrator.vibrate(
                            VibrationEffect.createWaveform(
                                timings,
                                amplitudes,
                                -1,
                            ),
                        )
                    }
                    TasbihPulseKind.TARGET_COMPLETED -> {
                        // The pattern is three rising pulses at 160, 190 and 240, lasting 45, 45
                        // and 95 ms with 70 ms gaps, which makes 325 ms in total.
                        val timings = longArrayOf(0L, 45L, 70L, 45L, 70L, 95L)
                        val amplitudes = intArrayOf(0, 160, 0, 190, 0, 240)
                        vibrator.vibrate(VibrationEffect.createWaveform(timings, amplitudes, -1))
                    }
                }
            } else {
                // Before API 26 the pattern call has no amplitude control, so only the timing
                // arrays carry over and every pulse uses the default strength.
                when (kind) {
                    TasbihPulseKind.SINGLE_TICK -> vibrator.vibrate(18L)
                    TasbihPulseKind.MILESTONE_33 -> vibrator.vibrate(longArrayOf(0L, 35L, 65L, 55L), -1)
                    TasbihPulseKind.TARGET_COMPLETED -> vibrator.vibrate(
                        longArrayOf(0L, 45L, 70L, 45L, 70L, 95L),
                        -1,
                    )
                }
            }
        } catch (_: Throwable) {
            // vibration failures are ignored
        }
    }
}
