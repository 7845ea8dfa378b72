package com.example

import com.example.ui.viewmodel.NoorViewModel

internal class ToggleAmbientMuteRef4(private val viewModel: NoorViewModel) : () -> Unit {
    override fun invoke() = viewModel.toggleAmbientMute()
}
