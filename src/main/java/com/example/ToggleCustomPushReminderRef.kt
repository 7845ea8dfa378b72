/*
 * Forwards a reminder id string to the view model's toggleCustomPushReminder on each call.
 */
package com.example

import com.example.ui.viewmodel.NoorViewModel

internal class ToggleCustomPushReminderRef(private val viewModel: NoorViewModel) : (String) -> Unit {
    override fun invoke(id: String) = viewModel.toggleCustomPushReminder(id)
}
