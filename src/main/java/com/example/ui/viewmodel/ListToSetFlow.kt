/*
 * Adapts a flow of string lists into a flow of sets, restarting upstream on every collect call.
 */
package com.example.ui.viewmodel

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class ListToSetFlow(private val upstream: Flow<List<String>>) : Flow<Set<String>> {
    override suspend fun collect(collector: FlowCollector<Set<String>>) {
        upstream.collect(ListToSetCollector(collector))
    }
}
