/*
 * Handles a widget tap that resets the tasbih: it zeroes the stored count through
 * PreferencesManager, then redraws every NoorTasbihWidget instance.
 */
package com.example.widget

import android.content.Context
import androidx.glance.GlanceId
import androidx.glance.action.ActionParameters
import androidx.glance.appwidget.action.ActionCallback
import androidx.glance.appwidget.updateAll
import com.example.data.local.PreferencesManager

class ResetTasbihAction : ActionCallback {
    override suspend fun onAction(
        context: android.content.Context,
        glanceId: GlanceId,
        parameters: ActionParameters
    ) {
        val prefs = PreferencesManager(context)
        // Only the count is reset; the other state fields keep their defaults
        prefs.updateDhikrState(currentCount = 0)
        // Runs after the write so the redrawn widgets read the new zero count.
        NoorTasbihWidget().updateAll(context)
    }
}
