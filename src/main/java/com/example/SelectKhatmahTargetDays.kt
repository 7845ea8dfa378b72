/*
 * Adapts selectKhatmahTargetDays to an (Int) -> Unit, and the day count is passed through with no
 * range check here.
 */
package com.example

import com.example.ui.viewmodel.NoorViewModel

/** Khatmah Tracker handlers. */
internal class SelectKhatmahTargetDays(
    private val viewModel: NoorViewModel,
) : (Int) -> Unit {
    override fun invoke(days: Int) {
        viewModel.selectKhatmahTargetDays(days)
    }
}
