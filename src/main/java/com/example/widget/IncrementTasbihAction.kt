/*
 * Handles a tasbih widget tap by bumping the stored dhikr count, then refreshing all tasbih
 * widgets.
 */
package com.example.widget

import android.content.Context
import androidx.glance.GlanceId
import androidx.glance.action.ActionParameters
import androidx.glance.appwidget.action.ActionCallback
import androidx.glance.appwidget.updateAll
import com.example.data.local.PreferencesManager

class IncrementTasbihAction : ActionCallback {
    override suspend fun onAction(
        context: Context,
        glanceId: GlanceId,
        parameters: ActionParameters,
    ) {
        PreferencesManager(context).incrementDhikrAtomically()
        // Runs after the write so the redraw reads the new count.
        NoorTasbihWidget().updateAll(context)
    }
}
