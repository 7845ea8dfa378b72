package com.example

import com.example.ui.viewmodel.NoorViewModel

internal class SetSmartHapticsEnabledRef(private val viewModel: NoorViewModel) : (Boolean) -> Unit {
    override fun invoke(enabled: Boolean) = viewModel.setSmartHapticsEnabled(enabled)
}
