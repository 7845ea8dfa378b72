/*
 * Wraps an activity result launcher and a context in a no-argument function object whose call
 * passes both to openInstallPermissionSettings, so it can serve directly as a click handler.
 */
package com.example.ui.screens

import android.content.Context
import android.content.Intent
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.result.ActivityResult

internal class OpenInstallPermissionSettingsAction(
    private val installPermissionLauncher: ManagedActivityResultLauncher<Intent, ActivityResult>,
    private val context: Context
) : () -> Unit {
    override fun invoke() {
        openInstallPermissionSettings(installPermissionLauncher, context)
    }
}
