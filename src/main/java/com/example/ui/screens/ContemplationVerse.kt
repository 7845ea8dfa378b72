/*
 * Keeps three display strings as one value, with data-class equality and copy.
 */
package com.example.ui.screens

internal data class ContemplationVerse(
    val ayahText: String,
    val surahRef: String,
    val tafsirHint: String
)
