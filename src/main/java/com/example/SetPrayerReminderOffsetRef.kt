/*
 * Exposes setPrayerReminderOffset as a (PrayerReminderOffset) -> Unit value, forwarding each
 * offset straight to the view model.
 */
package com.example

import com.example.domain.model.PrayerReminderOffset
import com.example.ui.viewmodel.NoorViewModel

internal class SetPrayerReminderOffsetRef(private val viewModel: NoorViewModel) : (PrayerReminderOffset) -> Unit {
    override fun invoke(offset: PrayerReminderOffset) = viewModel.setPrayerReminderOffset(offset)
}
