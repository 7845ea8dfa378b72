/*
 * Cycles the tasbih widget to the next preset: reads the current selection, picks the following
 * preset, and stores it with a zero count and that preset's default target before redrawing
 * widgets.
 */
package com.example.widget

import android.content.Context
import androidx.glance.GlanceId
import androidx.glance.action.ActionParameters
import androidx.glance.appwidget.action.ActionCallback
import androidx.glance.appwidget.updateAll
import com.example.data.local.PreferencesManager
import kotlinx.coroutines.flow.first

class NextTasbihPresetAction : ActionCallback {
    override suspend fun onAction(
        context: Context,
        glanceId: GlanceId,
        parameters: ActionParameters,
    ) {
        val preferencesManager = PreferencesManager(context)
        val state = preferencesManager.preferencesFlow.first()
        val presets = NoorWidgetHelpers.resolveTasbihPresets()
        val currentIndex = presets.indexOfFirst { it.id == state.selectedDhikrId }
        // An unknown selection (-1) wraps to the first preset; the last one wraps back to the start.
        val nextPreset = presets[(currentIndex + 1).mod(presets.size)]
        // The count restarts at 0 so the new preset begins fresh rather than carrying over the
        // previous preset's tally.
        preferencesManager.updateDhikrState(
            dhikrId = nextPreset.id,
            currentCount = 0,
            targetCount = nextPreset.defaultTarget,
        )
        // The tasbih and home widgets are redrawn only after the state write completes, so both
        // read the new preset.
        NoorTasbihWidget().updateAll(context)
        NoorHomeWidget().updateAll(context)
    }
}
