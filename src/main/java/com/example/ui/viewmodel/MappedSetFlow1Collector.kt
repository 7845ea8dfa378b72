/*
 * Forwards each set downstream as a set, for MappedSetFlow1.
 */
package com.example.ui.viewmodel

import kotlinx.coroutines.flow.FlowCollector

internal class MappedSetFlow1Collector(private val downstream: FlowCollector<Set<String>>) : FlowCollector<Set<String>> {
    override suspend fun emit(value: Set<String>) {
        downstream.emit(value.toSet())
    }
}
