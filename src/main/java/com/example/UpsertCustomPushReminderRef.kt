/*
 * Passes each CustomPushReminder unchanged to the view model's upsertCustomPushReminder, as a
 * reusable one-argument function object.
 */
package com.example

import com.example.domain.model.CustomPushReminder
import com.example.ui.viewmodel.NoorViewModel

internal class UpsertCustomPushReminderRef(private val viewModel: NoorViewModel) : (CustomPushReminder) -> Unit {
    override fun invoke(reminder: CustomPushReminder) = viewModel.upsertCustomPushReminder(reminder)
}
