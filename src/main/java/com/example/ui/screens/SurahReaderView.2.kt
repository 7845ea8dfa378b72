package com.example.ui.screens

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import androidx.compose.runtime.MutableState
import com.example.domain.engine.ShareCardPayload
import com.example.domain.model.Ayah
import com.example.domain.model.Surah
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

// ─────────────────────────────────────────────────────────────────────────────
// Tafsir / Share / Copy helpers
// ─────────────────────────────────────────────────────────────────────────────

internal fun readFlagOne(state: MutableState<Boolean>): Boolean = state.value

internal fun writeFlagOne(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

/**
 * These read/write helpers only get or set the given MutableState's value; a write through Compose
 * state schedules recomposition of composables that read it.
 */
private fun readShowTafsirSheet(state: MutableState<Boolean>): Boolean = state.value

private fun writeShowTafsirSheet(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

private fun readShowShareSheet(state: MutableState<Boolean>): Boolean = state.value

private fun writeShowShareSheet(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

private fun readFlagTwo(state: MutableState<Boolean>): Boolean = state.value

private fun writeFlagTwo(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

private fun readTafsirTargetIndex(state: MutableState<Int?>): Int? = state.value

private fun readSelectionTargetIndex(state: MutableState<Int?>): Int? = state.value

internal fun readFlagThree(state: MutableState<Boolean>): Boolean = state.value

private fun writeFlagThree(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

private fun readSharePayload(state: MutableState<ShareCardPayload?>): ShareCardPayload? = state.value

private fun readCopiedFeedback(state: MutableState<String?>): String? = state.value

private fun readFeedbackJob(state: MutableState<Job?>): Job? = state.value

/** Shows [message], replacing any pending one, and clears it after [durationMs]. */
internal fun showTransientFeedback(
    scope: CoroutineScope,
    feedbackMessage: androidx.compose.runtime.MutableState<String?>,
    feedbackJob: androidx.compose.runtime.MutableState<Job?>,
    message: String,
    durationMs: Long = 2200L
) {
    // The new message is written before the old job is cancelled, so a still-pending clear from an
    // earlier call can never blank out this newer message.
    feedbackMessage.value = message
    feedbackJob.value?.cancel()
    // The job is stored so the next call can cancel it. For example, with the default 2200 ms, a
    // call at 0 ms and another at 1000 ms leaves the second message showing until 3200 ms.
    feedbackJob.value = scope.launch {
        delay(durationMs)
        feedbackMessage.value = null
    }
}

internal fun copyAyahWithAttribution(
    context: Context,
    surah: Surah,
    scope: CoroutineScope,
    feedbackMessage: androidx.compose.runtime.MutableState<String?>,
    feedbackJob: androidx.compose.runtime.MutableState<Job?>,
    ayah: Ayah
) {
    // The safe cast yields null if the service is not a ClipboardManager; the clip is then
    // skipped, but the feedback below is still shown.
    val clipboardManager = context.getSystemService(Context.CLIPBOARD_SERVICE) as? ClipboardManager
    // The ayah text is wrapped in ornate brackets and followed by the surah name and ayah number,
    // so ayah 5 ends in "[<surah name>: 5]".
    val copiedText = "﴿${ayah.arabicText}﴾ [${surah.nameArabic}: ${ayah.numberInSurah}]"
    clipboardManager?.setPrimaryClip(
        ClipData.newPlainText("آية قرآنية", copiedText)
    )
    // The feedback message interpolates the same ayah number and surah name that were written to
    // the clipboard.
    showTransientFeedback(
        scope = scope,
        feedbackMessage = feedbackMessage,
        feedbackJob = feedbackJob,
        message = "تم نسخ الآية ${ayah.numberInSurah} من ${surah.nameArabic}"
    )
}

internal fun openShareCard(
    surah: Surah,
    sharePayload: androidx.compose.runtime.MutableState<ShareCardPayload?>,
    ayah: Ayah
) {
    // The note keeps the first 120 characters of the tafsir; shorter text is kept whole, and a
    // null tafsir leaves the note null.
    sharePayload.value = ShareCardPayload(
        title = "${surah.nameArabic} • الآية ${ayah.numberInSurah}",
        body = "﴿${ayah.arabicText}﴾",
        brandLine = "تلاوة وتدبّر — تطبيق نُور الأَبَد",
        note = ayah.tafsirText?.take(120)
    )
}
