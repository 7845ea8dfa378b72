package com.example

import com.example.ui.theme.NoorLightingMode
import com.example.ui.viewmodel.NoorViewModel

internal class SetLightingModeRef(private val viewModel: NoorViewModel) : (NoorLightingMode) -> Unit {
    override fun invoke(mode: NoorLightingMode) = viewModel.setLightingMode(mode)
}
