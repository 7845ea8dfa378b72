/*
 * Wraps deleteJournalEntry as a (Long) -> Unit, forwarding the entry id as given.
 */
package com.example

import com.example.ui.viewmodel.NoorViewModel

internal class DeleteJournalEntry(
    private val viewModel: NoorViewModel,
) : (Long) -> Unit {
    override fun invoke(id: Long) {
        viewModel.deleteJournalEntry(id)
    }
}
