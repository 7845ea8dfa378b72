/*
 * Passes a habit id string to toggleWirdHabit unchanged, so the view model method serves as a
 * (String) -> Unit.
 */
package com.example

import com.example.ui.viewmodel.NoorViewModel

internal class ToggleWirdHabit(
    private val viewModel: NoorViewModel,
) : (String) -> Unit {
    override fun invoke(habitId: String) {
        viewModel.toggleWirdHabit(habitId)
    }
}
