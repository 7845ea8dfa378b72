/*
 * Wraps the suspending NoorViewModel.incrementDhikr as a bound suspend () -> Boolean, returning
 * whether the tap reached the target.
 */
package com.example

import com.example.ui.viewmodel.NoorViewModel

internal class IncrementDhikrRef(
    private val viewModel: NoorViewModel,
) : suspend () -> Boolean {
    override suspend operator fun invoke(): Boolean = viewModel.incrementDhikr()
}
