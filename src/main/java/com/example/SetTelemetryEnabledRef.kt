package com.example

import com.example.ui.viewmodel.NoorViewModel

internal class SetTelemetryEnabledRef(private val viewModel: NoorViewModel) : (Boolean) -> Unit {
    override fun invoke(enabled: Boolean) = viewModel.setTelemetryEnabled(enabled)
}
