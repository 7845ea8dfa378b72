/*
 * Forwards a juz number to toggleKhatmahJuz as an (Int) -> Unit, without bounds checking.
 */
package com.example

import com.example.ui.viewmodel.NoorViewModel

internal class ToggleKhatmahJuz(
    private val viewModel: NoorViewModel,
) : (Int) -> Unit {
    override fun invoke(juz: Int) {
        viewModel.toggleKhatmahJuz(juz)
    }
}
