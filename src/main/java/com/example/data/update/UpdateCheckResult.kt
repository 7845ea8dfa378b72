/*
 * Models an update check's three outcomes as a sealed hierarchy, so an exhaustive when must handle
 * each.
 */
package com.example.data.update

sealed interface UpdateCheckResult {
    /**
     * Release tag, publish time and minimum version code have defaults, so callers may omit them.
     */
    data class Available(
        val versionName: String,
        val versionCode: Int,
        val downloadUrl: String,
        val releaseNotes: String,
        val sha256: String,
        val sizeBytes: Long,
        val forceUpdate: Boolean,
        val releaseTag: String = "",
        val publishedAt: String = "",
        val minimumVersionCode: Int = 1,
    ) : UpdateCheckResult

    data class UpToDate(
        val currentVersionName: String,
        val currentVersionCode: Int,
    ) : UpdateCheckResult

    /**
     * Defaults to a fixed Arabic message when no reason is given.
     */
    data class Failed(
        val reasonArabic: String = "تعذر الاتصال بخادم التحديثات. تحقق من الإنترنت ثم أعد المحاولة.",
    ) : UpdateCheckResult
}
