/*
 * Forwards every list from the DAO's completed-habit stream for the given day to the collector,
 * suspending until that stream ends or is cancelled.
 */
package com.example.ui.viewmodel

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll

class EmitCompletedHabitIds(
    private val viewModel: NoorViewModel,
) {
    suspend operator fun invoke(
        collector: FlowCollector<List<String>>,
        day: String,
    ) {
        collector.emitAll(viewModel.wirdDao.observeCompletedHabitIds(day))
    }
}
