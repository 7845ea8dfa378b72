/*
 * Holds an Ayah with a Surah, so one search hit carries both.
 */
package com.example.ui.screens

import com.example.domain.model.Ayah
import com.example.domain.model.Surah

internal data class AyahSearchMatch(
    val surah: Surah,
    val ayah: Ayah
)
