/*
 * Handles a widget tap by advancing the stored adhkar offset and then re-rendering every adhkar
 * widget so they pick up the new value.
 */
package com.example.widget

import android.content.Context
import androidx.glance.GlanceId
import androidx.glance.action.ActionParameters
import androidx.glance.appwidget.action.ActionCallback
import androidx.glance.appwidget.updateAll

class CycleAdhkarAction : ActionCallback {

    override suspend fun onAction(
        context: Context,
        glanceId: GlanceId,
        parameters: ActionParameters,
    ) {
        NoorWidgetPreferencesStore.incrementAdhkarOffset(context)
        NoorAdhkarWidget().updateAll(context)
    }
}
