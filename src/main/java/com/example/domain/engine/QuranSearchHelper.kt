package com.example.domain.engine

import com.example.domain.model.Ayah
import com.example.domain.model.Surah
import kotlin.ranges.IntRange

/**
 * Helpers for local Quran text search.
 *
 * Supports:
 * - Normalized Arabic matching (alef variants, diacritics, tatweel)
 * - Superscript alef (ـٰ) aware matching
 * - Juz lookups (start location, surah range, ayah → juz)
 * - A fixed set of virtue surah ids
 * - Arabic-Indic numerals
 */
object QuranSearchHelper {

    private val arabicIndicDigits = charArrayOf(
        '٠', '١', '٢', '٣', '٤', '٥', '٦', '٧', '٨', '٩',
    )

    /**
     * Normalizes Arabic text for in-memory substring matching.
     * When [expandSuperscriptAlef] is true, a dagger alef (ٰ) is written out as a plain alef
     * (replacing a preceding و, skipped after ا or ى) so both spellings match.
     */
    fun normalizeArabicForSearch(
        input: String,
        expandSuperscriptAlef: Boolean = false,
    ): String {
        if (input.isBlank()) return ""
        val normalized = StringBuilder(input.length)
        var prevBase: Char? = null

        for (ch in input) {
            when (ch) {
                SUPERSCRIPT_ALEF -> {
                    if (expandSuperscriptAlef) {
                        when {
                            prevBase == 'و' && normalized.isNotEmpty() -> {
                                normalized[normalized.length - 1] = 'ا'
                                prevBase = 'ا'
                            }
                            prevBase == 'ى' || prevBase == 'ا' -> Unit
                            else -> {
                                normalized.append('ا')
                                prevBase = 'ا'
                            }
                        }
                    }
                }
                in TASHKEEL_RANGE_START..TASHKEEL_RANGE_END,
                in ARABIC_DIACRITIC_START..ARABIC_DIACRITIC_END,
                in QURANIC_MARK_START..QURANIC_MARK_END,
                TATWEEL,
                -> Unit
                'إ', 'أ', 'آ' -> {
                    normalized.append('ا')
                    prevBase = 'ا'
                }
                'ة' -> {
                    normalized.append('ه')
                    prevBase = 'ه'
                }
                'ى' -> {
                    normalized.append('ي')
                    // Remember the original alef maqsura so a following ٰ is not expanded.
                    prevBase = 'ى'
                }
                'ٱ' -> {
                    normalized.append('ا')
                    prevBase = 'ا'
                }
                'ؤ' -> {
                    normalized.append('و')
                    prevBase = 'و'
                }
                'ئ' -> {
                    normalized.append('ي')
                    prevBase = 'ي'
                }
                else -> {
                    normalized.append(ch)
                    prevBase = ch
                }
            }
        }
        return normalized.toString().trim().replace(SPACE_COLLAPSE, " ")
    }

    /**
     * Returns true when [candidateText] matches [normalizedQuery].
     *
     * - Substring after normalization (primary path)
     * - A second pass with superscript alef expanded when the candidate contains ٰ
     * - Multi-token queries: first token as suffix, last token as prefix, middle tokens exact
     */
    fun matchesArabicQuery(candidateText: String, normalizedQuery: String): Boolean {
        if (normalizedQuery.isBlank()) return true

        val strictNormalized = normalizeArabicForSearch(candidateText, expandSuperscriptAlef = false)
        if (strictNormalized.contains(normalizedQuery)) return true

        val hasKhanjari = candidateText.indexOf(SUPERSCRIPT_ALEF) >= 0
        if (!hasKhanjari) return false

        val bilingualNormalized = normalizeArabicForSearch(candidateText, expandSuperscriptAlef = true)
        if (bilingualNormalized.contains(normalizedQuery)) return true

        val queryTokens = normalizedQuery.split(*SEARCH_TOKEN_SEPARATOR).filter { it.isNotEmpty() }
        if (queryTokens.size <= 1) return false

        val strictTokens = strictNormalized.split(*SEARCH_TOKEN_SEPARATOR).filter { it.isNotEmpty() }
        val bilingualTokens = bilingualNormalized.split(*SEARCH_TOKEN_SEPARATOR).filter { it.isNotEmpty() }
        if (strictTokens.size != bilingualTokens.size || strictTokens.size < queryTokens.size) return false

        val lastStart = strictTokens.size - queryTokens.size
        for (offset in 0..lastStart) {
            var allMatch = true
            for (i in queryTokens.indices) {
                val token = queryTokens[i]
                val candidates = listOf(strictTokens[offset + i], bilingualTokens[offset + i])
                val tokenMatches = when (i) {
                    0 -> candidates.any { it.endsWith(token) }
                    queryTokens.lastIndex -> candidates.any { it.startsWith(token) }
                    else -> candidates.any { it == token }
                }
                if (!tokenMatches) {
                    allMatch = false
                    break
                }
            }
            if (allMatch) return true
        }
        return false
    }

    /** Ayah text in ornate brackets followed by "[surah name: ayah number]", for the clipboard. */
    fun buildCopyText(surah: Surah, ayah: Ayah): String =
        "﴿${ayah.arabicText.trim().replace(SPACE_COLLAPSE, " ")}﴾ [${surah.nameArabic}: ${ayah.numberInSurah}]"

    fun toArabicIndicDigits(number: Int): String {
        val source = number.toString()
        val out = StringBuilder(source.length)
        for (ch in source) {
            if (ch in '0'..'9') {
                out.append(arabicIndicDigits[ch - '0'])
            } else {
                out.append(ch)
            }
        }
        return out.toString()
    }

    /** Returns the juz (1–30) for a surah + ayah location. */
    fun lookupJuzForAyah(surahId: Int, ayahNumber: Int): Int {
        var juz = 1
        for (boundary in juzStarts) {
            if (surahId > boundary.surahId || (surahId == boundary.surahId && ayahNumber >= boundary.ayahNumber)) {
                juz = boundary.juz
            } else {
                break
            }
        }
        return juz
    }

    /** Start location surahId+ayahNumber for a juz (1–30). */
    fun juzStartLocation(juz: Int): Pair<Int, Int> {
        val clamped = juz.coerceIn(1, 30)
        val boundary = juzStarts[clamped - 1]
        return boundary.surahId to boundary.ayahNumber
    }

    /** Inclusive surah id range covered by a juz (approximate at boundaries). */
    fun surahRangeForJuz(juz: Int): IntRange {
        val clamped = juz.coerceIn(1, 30)
        val start = juzStarts[clamped - 1].surahId
        val end = if (clamped < 30) juzStarts[clamped].surahId else 114
        return start..end
    }

    private data class JuzStart(val juz: Int, val surahId: Int, val ayahNumber: Int)

    // Juz starting positions (juz, surah, ayah).
    private val juzStarts: List<JuzStart> = listOf(
        JuzStart(1, 1, 1),
        JuzStart(2, 2, 142),
        JuzStart(3, 2, 253),
        JuzStart(4, 3, 93),
        JuzStart(5, 4, 24),
        JuzStart(6, 4, 148),
        JuzStart(7, 5, 82),
        JuzStart(8, 6, 111),
        JuzStart(9, 7, 88),
        JuzStart(10, 8, 41),
        JuzStart(11, 9, 93),
        JuzStart(12, 11, 6),
        JuzStart(13, 12, 53),
        JuzStart(14, 15, 1),
        JuzStart(15, 17, 1),
        JuzStart(16, 18, 75),
        JuzStart(17, 21, 1),
        JuzStart(18, 23, 1),
        JuzStart(19, 25, 21),
        JuzStart(20, 27, 56),
        JuzStart(21, 29, 46),
        JuzStart(22, 33, 31),
        JuzStart(23, 36, 28),
        JuzStart(24, 39, 32),
        JuzStart(25, 41, 47),
        JuzStart(26, 46, 1),
        JuzStart(27, 51, 31),
        JuzStart(28, 58, 1),
        JuzStart(29, 67, 1),
        JuzStart(30, 78, 1),
    )

    val virtueSurahIds: Set<Int> = setOf(1, 18, 32, 36, 55, 56, 67, 112, 113, 114)

    private const val SUPERSCRIPT_ALEF = '\u0670'
    private const val TATWEEL = '\u0640'
    private val SEARCH_TOKEN_SEPARATOR = charArrayOf(' ')
    private val TASHKEEL_RANGE_START = '\u064B'
    private val TASHKEEL_RANGE_END = '\u065F'
    private val ARABIC_DIACRITIC_START = '\u0610'
    private val ARABIC_DIACRITIC_END = '\u061A'
    private val QURANIC_MARK_START = '\u06D6'
    private val QURANIC_MARK_END = '\u06ED'
    private val SPACE_COLLAPSE = Regex("\\s+")
}
