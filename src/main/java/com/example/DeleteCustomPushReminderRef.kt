package com.example

import com.example.ui.viewmodel.NoorViewModel

internal class DeleteCustomPushReminderRef(private val viewModel: NoorViewModel) : (String) -> Unit {
    override fun invoke(id: String) = viewModel.deleteCustomPushReminder(id)
}
