/*
 * Adapts a flow of Preferences snapshots into a flow of UserPreferencesState by wrapping each
 * downstream collector in a PreferencesMapCollector.
 */
package com.example.data.local

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * Flow wrapper that maps raw Preferences to [UserPreferencesState].
 */
class PreferencesMapFlow(
    private val upstream: Flow<Preferences>,
) : Flow<UserPreferencesState> {

    override suspend fun collect(collector: FlowCollector<UserPreferencesState>) {
        // Each collect call builds its own mapper around that call's collector.
        val mapCollector = PreferencesMapCollector(collector)
        upstream.collect(mapCollector)
    }
}
