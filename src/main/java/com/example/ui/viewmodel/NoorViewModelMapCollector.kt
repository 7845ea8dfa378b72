/*
 * Wraps a collector so each emitted list arrives downstream as a set, dropping duplicates and
 * order.
 */
package com.example.ui.viewmodel

import kotlinx.coroutines.flow.FlowCollector

class NoorViewModelMapCollector<T>(
    private val downstream: FlowCollector<Set<T>>,
) : FlowCollector<List<T>> {
    override suspend fun emit(value: List<T>) {
        downstream.emit(value.toSet())
    }
}
