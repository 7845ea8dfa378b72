/*
 * Adapts a Preferences flow into an OverlayCustomizationSettings flow by mapping every Preferences
 * snapshot through OverlayCustomizationCollector.
 */
package com.example.data.local

import androidx.datastore.preferences.core.Preferences
import com.example.domain.model.OverlayCustomizationSettings
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class OverlayCustomizationFlow(
    private val source: Flow<Preferences>,
) : Flow<OverlayCustomizationSettings> {
    override suspend fun collect(collector: FlowCollector<OverlayCustomizationSettings>) {
        // Each collect runs source again with its own wrapper around the caller's collector.
        source.collect(OverlayCustomizationCollector(collector))
    }
}
