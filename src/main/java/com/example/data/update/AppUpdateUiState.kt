/*
 * What the settings screen shows about the in-app update: the last check's result, whether a
 * check or a download is running, the download's progress in bytes, the verified APK once it is
 * on disk, and the last error message.
 */
package com.example.data.update

import java.io.File

data class AppUpdateUiState(
    val checkResult: UpdateCheckResult? = null,
    val isChecking: Boolean = false,
    val isDownloading: Boolean = false,
    val downloadedBytes: Long = 0L,
    val totalBytes: Long = 0L,
    val downloadedFile: File? = null,
    val errorMessage: String? = null,
    val checkedAt: Long = 0L,
)
