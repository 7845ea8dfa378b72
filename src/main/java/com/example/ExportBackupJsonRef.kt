package com.example

import com.example.ui.viewmodel.NoorViewModel

internal class ExportBackupJsonRef(private val viewModel: NoorViewModel) : suspend () -> String {
    override suspend fun invoke() = viewModel.exportBackupJson()
}
