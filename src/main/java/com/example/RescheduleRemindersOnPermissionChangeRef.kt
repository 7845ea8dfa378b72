package com.example

import com.example.ui.viewmodel.NoorViewModel

internal class RescheduleRemindersOnPermissionChangeRef(private val viewModel: NoorViewModel) : () -> Unit {
    override fun invoke() = viewModel.rescheduleRemindersOnPermissionChange()
}
