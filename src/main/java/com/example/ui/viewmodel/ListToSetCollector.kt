/*
 * Forwards each list downstream as a set: [a, b, a] becomes {a, b}, first-seen order kept.
 */
package com.example.ui.viewmodel

import kotlinx.coroutines.flow.FlowCollector

internal class ListToSetCollector(private val downstream: FlowCollector<Set<String>>) : FlowCollector<List<String>> {
    override suspend fun emit(value: List<String>) {
        downstream.emit(value.toSet())
    }
}
