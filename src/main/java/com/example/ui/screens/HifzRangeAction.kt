/*
 * Builds the click handler that sets the memorisation loop range from a tapped ayah and then shows
 * a short confirmation. invoke() clamps the stored range to the surah and works out a new start
 * and end. It hands them to onUpdateHifzLoop with looping switched on, then reports the range
 * through the shared feedback state and job.
 */
package com.example.ui.screens

import androidx.compose.runtime.MutableState
import com.example.domain.model.Ayah
import com.example.domain.model.HifzLoopConfig
import com.example.domain.model.Surah
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job

@Suppress("FunctionName")
private class HifzRangeAction(
    private val hifz: HifzLoopConfig,
    private val surah: Surah,
    private val ayah: Ayah,
    private val onUpdateHifzLoop: (Boolean, Int, Int, Int, Int) -> Unit,
    private val scope: CoroutineScope,
    private val copiedFeedback: MutableState<String?>,
    private val feedbackJob: MutableState<Job?>
) : () -> Unit {
    override operator fun invoke() {
        // Clamping both bounds first keeps an out-of-range stored config inside 1..ayahCount, with
        // end never below start.
        val start = hifz.startAyah.coerceIn(1, surah.ayahCount)
        val end = hifz.endAyah.coerceIn(start, surah.ayahCount)
        // Extend the current range to include this ayah, or start a new one at it when looping is off.
        val nextStart = if (hifz.enabled && ayah.numberInSurah >= start) start else ayah.numberInSurah
        // Example with an enabled range of 2..4 in a 7-ayah surah: tapping ayah 6 gives 2..6,
        // tapping 3 keeps 2..4, and tapping 1 gives 1..4. With looping off, tapping 5 gives 5..5.
        val nextEnd = ayah.numberInSurah.coerceAtLeast(nextStart)
            .coerceAtLeast(if (hifz.enabled) end else ayah.numberInSurah)
        onUpdateHifzLoop(
            true,
            nextStart,
            nextEnd,
            hifz.repeatPerAyah,
            surah.ayahCount
        )
        showTransientFeedback(scope, copiedFeedback, feedbackJob, "حُدّد نطاق الحفظ: $nextStart ← $nextEnd", 2000L)
    }
}
