package com.example

import com.example.ui.viewmodel.NoorViewModel

internal class CycleAmbientSoundscapeRef(private val viewModel: NoorViewModel) : () -> Unit {
    override fun invoke() = viewModel.cycleAmbientSoundscape()
}
