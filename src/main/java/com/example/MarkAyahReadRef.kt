/*
 * Exposes the view model's markAyahRead as an (Int, Int) function, passing the surah number and
 * then the ayah number unchanged.
 */
package com.example

import com.example.ui.viewmodel.NoorViewModel

internal class MarkAyahReadRef(
    private val viewModel: NoorViewModel
) : (Int, Int) -> Unit {
    override fun invoke(surahNumber: Int, ayahNumber: Int) {
        viewModel.markAyahRead(surahNumber, ayahNumber)
    }
}
