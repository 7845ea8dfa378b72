/*
 * Each collect call starts a fresh collection of the upstream set flow, routed through a
 * MappedSetFlow1Collector.
 */
package com.example.ui.viewmodel

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class MappedSetFlow1(private val upstream: Flow<Set<String>>) : Flow<Set<String>> {
    override suspend fun collect(collector: FlowCollector<Set<String>>) {
        upstream.collect(MappedSetFlow1Collector(collector))
    }
}
