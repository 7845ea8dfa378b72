/*
 * Forwards a surah number and an optional ayah number, which may be null, unchanged to the view
 * model's openSurah.
 */
package com.example

import com.example.ui.viewmodel.NoorViewModel

internal class OpenSurahRef(
    private val viewModel: NoorViewModel
) : (Int, Int?) -> Unit {
    override fun invoke(surahNumber: Int, ayahNumber: Int?) {
        viewModel.openSurah(surahNumber, ayahNumber)
    }
}
