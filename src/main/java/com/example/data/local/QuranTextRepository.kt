/*
 * Loads Quran text and per-surah metadata from bundled app assets on the IO dispatcher and turns
 * them into domain models. The metadata XML is parsed into records keyed by surah index. The
 * pipe-delimited text asset is then streamed line by line and checked against those records.
 * Nothing is cached, so every call reopens and rereads the assets. Malformed input fails with
 * IllegalArgumentException or IllegalStateException instead of returning partial data.
 */
package com.example.data.local

import android.content.Context
import android.util.Xml
import com.example.domain.model.Ayah
import com.example.domain.model.Surah
import java.io.BufferedReader
import java.io.InputStreamReader
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.xmlpull.v1.XmlPullParser

class QuranTextRepository(private val context: Context) {
    /**
     * Reparses the metadata XML on every call and reads no ayah text, so it is cheaper than
     * loadSurahs.
     */
    suspend fun loadSurahSummaries(): Map<Int, SurahSummary> = withContext(Dispatchers.IO) {
        readMetadata().mapValues { (index, item) ->
            SurahSummary(
                id = index,
                nameArabic = "سورة ${item.nameArabic}",
                revelationTypeArabic = item.revelationTypeArabic,
                ayahCount = item.ayahCount
            )
        }
    }

    suspend fun loadAyahExcerpt(surahId: Int, ayahNumber: Int): String? = withContext(Dispatchers.IO) {
        // The trailing pipe keeps the match exact: for surah 2, ayah 1 the prefix "2|1|" does not
        // match a line starting "2|10|" or "12|1|".
        val prefix = "$surahId|$ayahNumber|"
        // Scans from the top and stops at the first match, so the cost grows with the ayah's
        // position in the file; it returns null when no line matches.
        context.assets.open(QURAN_TEXT_ASSET).bufferedReader(Charsets.UTF_8).useLines { lines ->
            lines.firstOrNull { it.startsWith(prefix) }?.substring(prefix.length)?.trim()
        }
    }
    suspend fun loadSurahs(): List<Surah> = withContext(Dispatchers.IO) {
        val metadata = readMetadata()
        require(metadata.size == EXPECTED_SURAH_COUNT) {
            "Expected $EXPECTED_SURAH_COUNT surah metadata records, found ${metadata.size}"
        }
        // Slot 0 stays empty so surah numbers index the array directly: 115 slots for 114 surahs.
        val ayahsBySurah = Array(metadata.size + 1) { mutableListOf<Ayah>() }
        var ayahCount = 0
        context.assets.open(QURAN_TEXT_ASSET).bufferedReader(Charsets.UTF_8).useLines { lines ->
            lines.forEachIndexed { sourceLineIndex, line ->
                val sourceLineNumber = sourceLineIndex + 1
                // Lines without a numeric surah prefix are skipped.
                val surahEnd = line.indexOf('|')
                // Covers both a line with no pipe (-1) and a line whose pipe is its first
                // character (0).
                if (surahEnd <= 0) {
                    return@forEachIndexed
                }
                val surahNumber = line.substring(0, surahEnd)
                // A line whose text before the first pipe is not all digits is skipped, but once
                // that prefix is numeric, any later format error fails the load.
                if (surahNumber.any { it !in '0'..'9' }) {
                    return@forEachIndexed
                }
                val ayahEnd = line.indexOf('|', surahEnd + 1)
                require(ayahEnd > surahEnd + 1) {
                    "Invalid Quran record at source line $sourceLineNumber"
                }
                val ayahNumberText = line.substring(surahEnd + 1, ayahEnd)
                require(ayahNumberText.all { it in '0'..'9' }) {
                    "Invalid ayah number at source line $sourceLineNumber"
                }
                val number = surahNumber.toInt()
                val ayahNumber = ayahNumberText.toInt()
                // The range is checked only after toInt, so an over-long digit run throws
                // NumberFormatException before this check runs.
                require(number in 1..EXPECTED_SURAH_COUNT) { "Invalid surah number $number at source line $sourceLineNumber" }
                val surahMetadata = checkNotNull(metadata[number]) { "Missing metadata for surah $number" }
                // Ayahs in a surah must arrive as 1, 2, 3 with no gap or repeat. If surah 2
                // already holds 5 ayahs, the next line must be ayah 6.
                require(ayahNumber == ayahsBySurah[number].size + 1) {
                    "Unexpected ayah order in surah $number: expected ${ayahsBySurah[number].size + 1}, found $ayahNumber"
                }
                val text = line.substring(ayahEnd + 1)
                require(text.isNotEmpty()) { "Empty Quran text at source line $sourceLineNumber" }
                // startAyahIndex counts the ayahs before this surah. With a start of 7, ayah 1
                // gets global number 8, which must equal the running total plus one, so surahs
                // must also appear in file order.
                val globalNumber = surahMetadata.startAyahIndex + ayahNumber
                require(globalNumber == ayahCount + 1) {
                    "Unexpected global ayah index at $number:$ayahNumber"
                }
                ayahsBySurah[number] += Ayah(
                    numberInSurah = ayahNumber,
                    globalNumber = globalNumber,
                    arabicText = text
                )
                ayahCount++
            }
        }
        require(ayahCount == EXPECTED_AYAH_COUNT) { "Expected $EXPECTED_AYAH_COUNT ayahs, found $ayahCount" }
        (1..EXPECTED_SURAH_COUNT).map { number ->
            val item = checkNotNull(metadata[number]) { "Missing metadata for surah $number" }
            // Catches a surah whose text ends early, which the per-line order checks cannot
            // detect.
            require(ayahsBySurah[item.index].size == item.ayahCount) {
                "Surah ${item.index} has ${ayahsBySurah[item.index].size} ayahs; metadata declares ${item.ayahCount}"
            }
            // A surah with no ayahs yields null here and fails the check.
            require(item.startAyahIndex + 1 == ayahsBySurah[item.index].firstOrNull()?.globalNumber) {
                "Global ayah index does not match metadata for surah ${item.index}"
            }
            // Surahs 1 and 9 get hasBismillah false. toList copies the mutable list into the
            // returned model.
            Surah(
                id = item.index,
                nameArabic = "سورة ${item.nameArabic}",
                revelationTypeArabic = item.revelationTypeArabic,
                ayahCount = item.ayahCount,
                subtitleArabic = "ترتيب النزول: ${item.revelationOrder}",
                hasBismillah = item.index != 1 && item.index != 9,
                ayahs = ayahsBySurah[item.index].toList()
            )
        }.also { surahs ->
            require(surahs.size == EXPECTED_SURAH_COUNT)
            require(surahs.sumOf { it.ayahs.size } == EXPECTED_AYAH_COUNT)
        }
    }

    private fun readMetadata(): Map<Int, SurahMetadata> {
        val parser: XmlPullParser = Xml.newPullParser()
        // use closes the asset stream even when a check below throws mid-parse.
        return context.assets.open(QURAN_METADATA_ASSET).use { stream ->
            parser.setInput(stream, Charsets.UTF_8.name())
            buildMap {
                var event = parser.eventType
                while (event != XmlPullParser.END_DOCUMENT) {
                    // Only "sura" start tags are read; every other event and element is passed
                    // over.
                    if (event == XmlPullParser.START_TAG && parser.name == "sura") {
                        // A missing or non-numeric attribute fails through checkNotNull with
                        // IllegalStateException, while the range checks below throw
                        // IllegalArgumentException.
                        val index = checkNotNull(parser.getAttributeValue(null, "index")?.toIntOrNull()) {
                            "Invalid surah metadata index"
                        }
                        val ayahCount = checkNotNull(parser.getAttributeValue(null, "ayas")?.toIntOrNull()) {
                            "Invalid ayah count for surah $index"
                        }
                        val startAyahIndex = checkNotNull(parser.getAttributeValue(null, "start")?.toIntOrNull()) {
                            "Invalid starting ayah index for surah $index"
                        }
                        val nameArabic = checkNotNull(parser.getAttributeValue(null, "name")?.takeIf { it.isNotBlank() }) {
                            "Missing Arabic name for surah $index"
                        }
                        val revelationType = checkNotNull(parser.getAttributeValue(null, "type")) {
                            "Missing revelation type for surah $index"
                        }
                        val revelationOrder = checkNotNull(parser.getAttributeValue(null, "order")?.toIntOrNull()) {
                            "Invalid revelation order for surah $index"
                        }
                        require(index in 1..EXPECTED_SURAH_COUNT)
                        require(ayahCount > 0)
                        require(startAyahIndex >= 0)
                        val surah = SurahMetadata(
                            index = index,
                            nameArabic = nameArabic,
                            ayahCount = ayahCount,
                            startAyahIndex = startAyahIndex,
                            revelationTypeArabic = when (revelationType) {
                                "Meccan" -> "مكية"
                                "Medinan" -> "مدنية"
                                else -> error("Unknown revelation type for surah $index")
                            },
                            revelationOrder = revelationOrder
                        )
                        // put returns the previous value for the key, so a non-null result means
                        // the same index appeared twice.
                        require(put(surah.index, surah) == null) {
                            "Duplicate metadata for surah ${surah.index}"
                        }
                    }
                    // The advance sits outside the tag branch so the loop moves forward on every
                    // event until END_DOCUMENT.
                    event = parser.next()
                }
            }
        }
    }

    /**
     * Holds one validated "sura" element; startAyahIndex is the zero-based count of ayahs
     * preceding the surah.
     */
    private data class SurahMetadata(
        val index: Int,
        val nameArabic: String,
        val ayahCount: Int,
        val startAyahIndex: Int,
        val revelationTypeArabic: String,
        val revelationOrder: Int
    )

    /**
     * loadSurahs checks the parsed metadata and text against these totals, and the asset names
     * must match files in the app's assets.
     */
    private companion object {
        const val EXPECTED_SURAH_COUNT = 114
        const val EXPECTED_AYAH_COUNT = 6_236
        const val QURAN_TEXT_ASSET = "quran-uthmani.txt"
        const val QURAN_METADATA_ASSET = "quran-metadata.xml"
    }
}
