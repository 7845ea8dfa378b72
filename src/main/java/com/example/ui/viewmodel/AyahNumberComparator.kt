/*
 * Orders cached tafsir entries by ascending ayah number. Equal numbers compare as equal, so a
 * stable sort keeps their order.
 */
package com.example.ui.viewmodel

import com.example.data.local.QuranTafsirCacheEntity

import kotlin.comparisons.compareValues

class AyahNumberComparator : Comparator<QuranTafsirCacheEntity> {
    override fun compare(a: QuranTafsirCacheEntity, b: QuranTafsirCacheEntity): Int =
        compareValues(a.ayahNumber, b.ayahNumber)
}
