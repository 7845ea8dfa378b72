package com.example

import com.example.ui.viewmodel.NoorViewModel

internal class DownloadVerifiedAppUpdateRef(private val viewModel: NoorViewModel) : () -> Unit {
    override fun invoke() = viewModel.downloadVerifiedAppUpdate()
}
