/*
 * Turns one QuranEnc surah response into cache rows and rejects the whole response rather than
 * returning a partial list. It checks that the result array has exactly the expected length, that
 * every record names the requested surah, that ayah numbers run 1, 2, 3 in array order, and that
 * each tafsir text is non-blank. Each row gets the caller's timestamp and the repository's
 * SOURCE_VERSION.
 */
package com.example.data.local

import java.io.IOException
import org.json.JSONObject

/** Pure, strict parser for QuranEnc's exact Arabic Muyassar response shape. */
object QuranEncTafsirResponseParser {
    fun parse(
        json: String,
        requestedSurahId: Int,
        expectedAyahCount: Int,
        cachedAtMillis: Long
    ): List<QuranTafsirCacheEntity> {
        require(requestedSurahId in 1..114)
        require(expectedAyahCount > 0)
        val result = JSONObject(json).optJSONArray("result")
            ?: throw IOException("QuranEnc response does not contain a result array")
        require(result.length() == expectedAyahCount) {
            "QuranEnc returned ${result.length()} ayahs; expected $expectedAyahCount"
        }

        val entities = ArrayList<QuranTafsirCacheEntity>(result.length())
        for (index in 0 until result.length()) {
            val item = result.optJSONObject(index)
                ?: throw IOException("QuranEnc returned an invalid ayah record at row ${index + 1}")
            // sura and aya are read as strings and then converted, so non-numeric or absent values
            // fail here.
            val surahId = item.optString("sura").toIntOrNull()
                ?: throw IOException("QuranEnc returned an invalid surah number")
            val ayahNumber = item.optString("aya").toIntOrNull()
                ?: throw IOException("QuranEnc returned an invalid ayah number")
            require(surahId == requestedSurahId) {
                "QuranEnc returned surah $surahId while $requestedSurahId was requested"
            }
            require(ayahNumber == index + 1) {
                "QuranEnc ayah sequence mismatch: expected ${index + 1}, received $ayahNumber"
            }

            // The literal text "null", which optString can return for a JSON null, is treated as
            // empty, and a missing footnotes field becomes an empty string.
            val tafsir = item.optString("translation", "").takeUnless { it == "null" }.orEmpty()
            val footnotes = item.optString("footnotes", "").takeUnless { it == "null" }.orEmpty()
            require(tafsir.isNotBlank()) {
                "QuranEnc returned an empty tafsir text for surah $requestedSurahId ayah $ayahNumber"
            }
            entities += QuranTafsirCacheEntity(
                surahId = surahId,
                ayahNumber = ayahNumber,
                tafsirText = tafsir,
                footnotes = footnotes,
                sourceVersion = QuranEncTafsirRepository.SOURCE_VERSION,
                cachedAtMillis = cachedAtMillis
            )
        }
        return entities
    }
}
