/*
 * Reads the chosen file as UTF-8 text and passes it to a suspending restore callback. It then
 * writes the restored counts or an error into shared UI state.
 */
package com.example.ui.screens

import android.content.Context
import android.net.Uri
import androidx.compose.runtime.MutableState
import com.example.data.backup.BackupRestoreSummary

internal suspend fun importBackup(
    context: Context,
    uri: Uri,
    onImportBackupJson: suspend (String) -> Result<BackupRestoreSummary>,
    backupIsError: MutableState<Boolean>,
    backupFeedback: MutableState<String>
) {
    val result = runCatching {
        val payload = context.contentResolver.openInputStream(uri)
            ?.bufferedReader(Charsets.UTF_8)
            ?.use { it.readText() }
            ?: error("تعذر قراءة الملف")
        // Rethrowing a failed Result sends callback errors to the same onFailure branch as read
        // errors.
        onImportBackupJson(payload).getOrThrow()
    }

    result.onSuccess { summary ->
        backupIsError.value = false
        backupFeedback.value =
            "تمت الاستعادة بنجاح: ${summary.restoredJournalEntries} خاطرة، ${summary.mergedBookmarkedAyahs} آية محفوظة، و${summary.mergedCompletedJuz} جزء ختمة."
    }.onFailure {
        backupIsError.value = true
        // Shows the thrown message itself, with generic text only when that message is null.
        backupFeedback.value = it.message ?: "تعذر استعادة الملف المختار."
    }
}
