/*
 * Bundles NoorViewModel.addJournalReflection as a three-argument callable, and the ayah key,
 * reflection text and mood are forwarded in that same order without checks.
 */
package com.example

import com.example.domain.model.ReflectionMood
import com.example.ui.viewmodel.NoorViewModel

/** Spiritual Journal handlers. */
internal class AddJournalReflection(
    private val viewModel: NoorViewModel,
) : (String, String, ReflectionMood) -> Unit {
    override fun invoke(ayahKey: String, reflectionText: String, mood: ReflectionMood) {
        viewModel.addJournalReflection(ayahKey, reflectionText, mood)
    }
}
