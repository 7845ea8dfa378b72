/*
 * Writes the JSON from a suspending supplier as UTF-8 into a chosen document URI, then reports the
 * outcome through two shared UI state holders.
 */
package com.example.ui.screens

import android.content.Context
import android.net.Uri
import androidx.compose.runtime.MutableState

internal suspend fun exportBackup(
    onExportBackupJson: suspend () -> String,
    context: Context,
    uri: Uri,
    backupIsError: MutableState<Boolean>,
    backupFeedback: MutableState<String>
) {
    val result = runCatching {
        val payload = onExportBackupJson()
        // The use block returns Unit, so the elvis fires only when the resolver returns no stream;
        // that becomes an ordinary failure.
        context.contentResolver.openOutputStream(uri)?.use { stream ->
            stream.write(payload.toByteArray(Charsets.UTF_8))
        } ?: error("تعذر فتح ملف التصدير")
    }

    result.onSuccess {
        backupIsError.value = false
        backupFeedback.value = "تم حفظ النسخة الاحتياطية بنجاح."
    }.onFailure {
        backupIsError.value = true
        backupFeedback.value = "تعذر تصدير النسخة الاحتياطية."
    }
}
