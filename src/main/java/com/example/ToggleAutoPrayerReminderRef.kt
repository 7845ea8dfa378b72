/*
 * Wraps the view model's toggleAutoPrayerReminder as a function object that takes a PrayerKey.
 */
package com.example

import com.example.domain.model.PrayerKey
import com.example.ui.viewmodel.NoorViewModel

internal class ToggleAutoPrayerReminderRef(private val viewModel: NoorViewModel) : (PrayerKey) -> Unit {
    override fun invoke(key: PrayerKey) = viewModel.toggleAutoPrayerReminder(key)
}
