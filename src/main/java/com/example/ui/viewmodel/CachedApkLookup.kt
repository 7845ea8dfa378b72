/*
 * Finds an update APK that is already cached and verified, searching the application's cache
 * directory.
 */
package com.example.ui.viewmodel

import android.app.Application

import com.example.data.update.AppUpdateChecker
import com.example.data.update.UpdateCheckResult

internal fun findCachedApk(result: UpdateCheckResult.Available, viewModel: NoorViewModel) =
    AppUpdateChecker.findCachedVerifiedApk(
        result,
        viewModel.getApplication<Application>().cacheDir,
    )
