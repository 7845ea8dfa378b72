/*
 * Keeps per-surah tafsir rows in a Room cache and refreshes them from the QuranEnc API over HTTPS.
 * Callers read the cache with getCachedSurah, judge it with isCacheFresh, and call refreshSurah
 * when it is stale or incomplete. refreshSurah downloads one surah, reads the body through
 * readBoundedUtf8 and hands it to QuranEncTafsirResponseParser. It writes to the DAO only after
 * parsing succeeds, so a failed download or parse leaves the existing cache untouched.
 * SOURCE_VERSION is the shared stamp that ties written rows to the freshness check.
 */
package com.example.data.local

import java.io.BufferedReader
import java.io.IOException
import java.io.InputStream
import java.io.InputStreamReader
import java.net.HttpURLConnection
import java.net.URL
import java.nio.charset.StandardCharsets
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * QuranEnc Arabic Muyassar repository.
 *
 * Room remains the offline cache; this class refreshes it from the QuranEnc API
 * only after the response passes the parser's identity, format, and completeness checks.
 */
class QuranEncTafsirRepository(private val dao: QuranTafsirDao) {

    companion object {
        const val SOURCE_NAME = "التفسير الميسر — مجمع الملك فهد لطباعة المصحف الشريف"
        const val SOURCE_SITE = "QuranEnc.com"
        /**
         * Stamped on every parsed row and required by isCacheFresh, so changing it makes all
         * previously cached rows count as stale.
         */
        const val SOURCE_VERSION = "V1.0.1"
        const val SOURCE_VERSION_DATE = "09/11/2026"
        const val SOURCE_URL = "https://quranenc.com/ar/browse/arabic_moyassar"
        /**
         * 4 * 1024 * 1024 = 4,194,304 characters, counted as decoded UTF-16 chars rather than
         * bytes.
         */
        const val MAX_RESPONSE_CHARS = 4 * 1024 * 1024
        private const val TRANSLATION_KEY = "arabic_moyassar"
        private const val API_BASE = "https://quranenc.com/api/v1/translation/sura"
        /**
         * Seven days: 7 * 24 * 60 * 60 * 1000 = 604,800,000 ms.
         */
        private const val CACHE_MAX_AGE_MILLIS = 7L * 24L * 60L * 60L * 1000L
        private const val CONNECT_TIMEOUT_MILLIS = 15_000
        private const val READ_TIMEOUT_MILLIS = 30_000

        internal fun readBoundedUtf8(
            input: InputStream,
            maxChars: Int = MAX_RESPONSE_CHARS
        ): String {
            require(maxChars > 0) { "maxChars must be positive" }
            val reader = BufferedReader(InputStreamReader(input, StandardCharsets.UTF_8))
            val buffer = CharArray(DEFAULT_BUFFER_SIZE)
            val output = StringBuilder()
            while (true) {
                val read = reader.read(buffer)
                if (read == -1) break
                // The check runs before appending, so the output never exceeds maxChars, and
                // reaching it exactly is allowed; with maxChars 10 and 8 chars held, a read of 3
                // throws.
                if (read > maxChars - output.length) {
                    throw IOException(
                        "QuranEnc response exceeded maximum allowed size ($maxChars chars)"
                    )
                }
                output.appendRange(buffer, 0, read)
            }
            return output.toString()
        }
    }

    suspend fun getCachedSurah(surahId: Int): List<QuranTafsirCacheEntity> = withContext(Dispatchers.IO) {
        dao.getSurahTafsir(surahId)
    }

    /**
     * Returns true only when there is exactly one row per ayah 1..expectedAyahCount, every row
     * carries the current SOURCE_VERSION, and the newest cachedAtMillis is under seven days old.
     * The sorted-sequence check also rejects duplicates or gaps that a matching size alone would
     * hide. An empty list or a zero count returns false.
     */
    fun isCacheFresh(
        cached: List<QuranTafsirCacheEntity>,
        expectedAyahCount: Int
    ): Boolean = cached.size == expectedAyahCount &&
        expectedAyahCount > 0 &&
        cached.all { it.sourceVersion == SOURCE_VERSION } &&
        cached.sortedBy { it.ayahNumber }.map { it.ayahNumber } == (1..expectedAyahCount).toList() &&
        cached.maxOfOrNull { it.cachedAtMillis }?.let { cachedAt ->
            System.currentTimeMillis() - cachedAt < CACHE_MAX_AGE_MILLIS
        } == true

    suspend fun refreshSurah(surahId: Int, expectedAyahCount: Int): List<QuranTafsirCacheEntity> =
        withContext(Dispatchers.IO) {
            require(surahId in 1..114) { "Surah number must be between 1 and 114" }
            require(expectedAyahCount > 0) { "Expected ayah count must be positive" }

            val url = URL("$API_BASE/$TRANSLATION_KEY/$surahId")
            if (!url.protocol.equals("https", ignoreCase = true)) {
                throw IOException("QuranEnc endpoint must use HTTPS")
            }
            val connection = (url.openConnection() as HttpURLConnection).apply {
                requestMethod = "GET"
                connectTimeout = CONNECT_TIMEOUT_MILLIS
                readTimeout = READ_TIMEOUT_MILLIS
                useCaches = false
                instanceFollowRedirects = true
                setRequestProperty("Accept", "application/json")
                setRequestProperty("User-Agent", "NoorAlAbad-Android/1.0")
            }
            try {
                val code = connection.responseCode
                if (code !in 200..299) throw IOException("QuranEnc returned HTTP $code")
                // Redirects are followed, so check that the final URL is still HTTPS.
                if (!connection.url.protocol.equals("https", ignoreCase = true)) {
                    throw IOException("QuranEnc redirected away from HTTPS")
                }

                // use closes the stream even when reading stops with an IOException past the size
                // limit.
                val json = connection.inputStream.use { readBoundedUtf8(it) }
                val parsed = QuranEncTafsirResponseParser.parse(
                    json = json,
                    requestedSurahId = surahId,
                    expectedAyahCount = expectedAyahCount,
                    cachedAtMillis = System.currentTimeMillis()
                )
                dao.cacheSurahTafsir(parsed)
                parsed
            } finally {
                connection.disconnect()
            }
        }
}
