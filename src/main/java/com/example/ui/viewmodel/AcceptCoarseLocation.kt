/*
 * Applies a freshly received location by saving its coordinates, rescheduling reminders and
 * refreshing home widgets. It then reports success or failure through the view model's location
 * feedback.
 */
package com.example.ui.viewmodel

import android.app.Application
import android.location.Location

import com.example.widget.NoorHomeWidgetUpdater
import com.google.android.gms.tasks.CancellationTokenSource

internal suspend fun acceptCoarseLocation(
    viewModel: NoorViewModel,
    location: Location,
    cancellationSource: CancellationTokenSource,
    finishRequest: (CancellationTokenSource) -> Unit,
) {
    try {
        try {
            // Coordinates are stored first. An exception here or in either later step skips the
            // remaining steps and shows the failure message.
            viewModel.prefsManager.setGpsLocation(location.latitude, location.longitude)
            viewModel.rescheduleRemindersInternal()
            NoorHomeWidgetUpdater.refreshAll(viewModel.getApplication<Application>())
            viewModel._locationFeedback.value = "تم تحديد موقع حديث وتحديث المواقيت واتجاه القبلة."
        } catch (e: Exception) {
            viewModel._locationFeedback.value =
                "وصل الموقع، لكن تعذر حفظه. أعد المحاولة أو اختر المدينة يدوياً."
        }
    } finally {
        // Always end the pending location request, whether saving succeeded or not.
        finishRequest(cancellationSource)
    }
}
