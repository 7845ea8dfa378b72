package com.example

import com.example.data.backup.BackupRestoreSummary
import com.example.ui.viewmodel.NoorViewModel

internal class ImportBackupJsonRef(private val viewModel: NoorViewModel) : suspend (String) -> Result<BackupRestoreSummary> {
    override suspend fun invoke(json: String) = viewModel.importBackupJson(json)
}
