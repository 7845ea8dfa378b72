/*
 * Adapts a Preferences flow into a ReminderSettingsState flow by passing each value through a
 * ReminderSettingsMapCollector.
 */
package com.example.data.local

import androidx.datastore.preferences.core.Preferences
import com.example.domain.model.ReminderSettingsState
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class ReminderSettingsFlow(private val source: Flow<Preferences>) : Flow<ReminderSettingsState> {
    override suspend fun collect(collector: FlowCollector<ReminderSettingsState>) {
        // Each call to collect runs source again with a new wrapper, so separate collectors share
        // no collector state.
        source.collect(
            ReminderSettingsMapCollector(collector),
        )
    }
}
