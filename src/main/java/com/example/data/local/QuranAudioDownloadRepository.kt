/*
 * Stores per-ayah recitation MP3s under the app's private files directory, one folder per reciter
 * and surah, and counts, downloads and deletes them. downloadSurah walks the ayahs in order,
 * reuses any cached file that passes isValidMp3File, and fetches the rest through downloadAyah,
 * which streams into a .part file and renames it into place. getSurahProgress runs the same cache
 * scan with no network access. All blocking work runs on Dispatchers.IO and checks for
 * cancellation between ayahs and between buffer reads. isValidMp3File rejects non-files and files
 * under 1024 bytes before opening them, then inspects only the first three bytes.
 */
package com.example.data.local

import android.content.Context
import com.example.domain.model.Reciter
import com.example.domain.model.Surah
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.withContext

class QuranAudioDownloadRepository(context: Context) {

    private val appContext = context.applicationContext
    private val rootDirectory = File(appContext.filesDir, "quran_audio")

    fun findCachedAyahFile(reciter: Reciter, surahId: Int, ayahNumber: Int): File? {
        // Out-of-range numbers return null instead of throwing, so callers can probe freely. The
        // check runs on the caller's thread, because this method is not a suspend function.
        if (surahId !in 1..114 || ayahNumber !in 1..286) return null
        val file = ayahFile(reciter, surahId, ayahNumber)
        return file.takeIf { it.isValidMp3File() }
    }

    /**
     * Counts only files that findCachedAyahFile accepts, so a partial or invalid file is neither
     * counted nor added to the byte total.
     */
    suspend fun getSurahProgress(reciter: Reciter, surah: Surah): QuranAudioDownloadProgress {
        return withContext(Dispatchers.IO) {
            validateSurah(surah)
            var downloaded = 0
            var bytes = 0L
            for (ayah in 1..surah.ayahCount) {
                currentCoroutineContext().ensureActive()
                val file = findCachedAyahFile(reciter, surah.id, ayah)
                if (file != null) {
                    downloaded += 1
                    bytes += file.length()
                }
            }
            QuranAudioDownloadProgress(downloaded, surah.ayahCount, bytes)
        }
    }

    /**
     * Already cached ayahs are counted and skipped, so calling this again after a failure or
     * cancellation resumes where it stopped. onProgress is called once per ayah, on the IO
     * dispatcher.
     */
    suspend fun downloadSurah(
        reciter: Reciter,
        surah: Surah,
        onProgress: (QuranAudioDownloadProgress) -> Unit,
    ): QuranAudioDownloadProgress {
        return withContext(Dispatchers.IO) {
            validateSurah(surah)
            val directory = surahDirectory(reciter, surah.id)
            if (!directory.exists() && !directory.mkdirs()) {
                throw IOException("تعذر إنشاء مجلد حفظ التلاوات على الجهاز.")
            }

            var downloaded = 0
            var bytes = 0L
            for (ayah in 1..surah.ayahCount) {
                currentCoroutineContext().ensureActive()
                val existing = findCachedAyahFile(reciter, surah.id, ayah)
                if (existing != null) {
                    downloaded += 1
                    bytes += existing.length()
                    onProgress(QuranAudioDownloadProgress(downloaded, surah.ayahCount, bytes))
                    continue
                }

                // Checked before each network fetch, not once at the start, because free space
                // shrinks as ayahs are saved.
                if (appContext.filesDir.usableSpace < MINIMUM_FREE_SPACE_BYTES) {
                    throw IOException("مساحة التخزين المتاحة منخفضة؛ حرّر مساحة ثم أعد التنزيل.")
                }
                // The byte total includes cached files. For example, 300 MiB already on disk plus
                // 212 MiB downloaded reaches 512 MiB, and the next missing ayah is refused before
                // it is fetched.
                if (bytes >= MAX_SURAH_BYTES) {
                    throw IOException("وصل تنزيل هذه السورة إلى حد التخزين المسموح (512 ميغابايت).")
                }

                val downloadedFile = downloadAyah(reciter, surah.id, ayah)
                val updatedTotal = bytes + downloadedFile.length()
                // Catches the ayah that crosses the cap. With 500 MiB already saved, a 20 MiB ayah
                // gives 520 MiB, so that file is deleted and the earlier ayahs are kept.
                if (updatedTotal > MAX_SURAH_BYTES) {
                    downloadedFile.delete()
                    throw IOException("تجاوز حجم تلاوة السورة الحد المسموح (512 ميغابايت).")
                }

                downloaded += 1
                bytes = updatedTotal
                onProgress(QuranAudioDownloadProgress(downloaded, surah.ayahCount, bytes))
            }
            QuranAudioDownloadProgress(downloaded, surah.ayahCount, bytes)
        }
    }

    suspend fun deleteSurah(reciter: Reciter, surahId: Int) {
        withContext(Dispatchers.IO) {
            // A directory that does not exist counts as already deleted and does not raise an
            // error.
            require(surahId in 1..114) { "Invalid surah number" }
            val directory = surahDirectory(reciter, surahId)
            if (directory.exists() && !directory.deleteRecursively()) {
                throw IOException("تعذر حذف ملفات التلاوة من الجهاز.")
            }
        }
    }

    /**
     * Returns only after the file has passed isValidMp3File and been renamed to its final name.
     * Any failure throws IOException and leaves no .part file behind.
     */
    private suspend fun downloadAyah(reciter: Reciter, surahId: Int, ayahNumber: Int): File {
        val destination = ayahFile(reciter, surahId, ayahNumber)
        // The download goes to a ".part" file first and only replaces the destination once it is complete and valid.
        val temporary = File(destination.parentFile, "${destination.name}.part")
        val connection = (URL(reciter.ayahAudioUrl(surahId, ayahNumber)).openConnection() as HttpURLConnection)
        connection.apply {
            requestMethod = "GET"
            connectTimeout = CONNECT_TIMEOUT_MS
            readTimeout = READ_TIMEOUT_MS
            instanceFollowRedirects = true
            useCaches = false
            setRequestProperty("Accept", "audio/mpeg, audio/*;q=0.9, */*;q=0.5")
            setRequestProperty("User-Agent", "NoorAlAbad-Android")
        }
        try {
            val status = connection.responseCode
            if (status !in 200..299) {
                throw IOException("تعذر تنزيل الآية $ayahNumber (HTTP $status).")
            }
            val contentType = connection.contentType?.lowercase(Locale.ROOT)
            // A missing Content-Type is allowed. Only HTML or JSON bodies, such as error pages,
            // are rejected early.
            if (contentType != null && ("text/html" in contentType || "application/json" in contentType)) {
                throw IOException("مصدر التلاوة أعاد استجابة غير صوتية للآية $ayahNumber.")
            }
            // contentLengthLong is -1 when the server sends no length, so that case passes here
            // and is limited by the streaming check below.
            if (connection.contentLengthLong > MAX_AYAH_BYTES) {
                throw IOException("حجم ملف الآية $ayahNumber أكبر من الحد المسموح.")
            }

            temporary.parentFile?.let { parent ->
                if (!parent.exists() && !parent.mkdirs()) throw IOException("تعذر إنشاء مجلد التلاوة.")
            }

            var copied = 0L
            connection.inputStream.use { input ->
                FileOutputStream(temporary).use { output ->
                    val buffer = ByteArray(BUFFER_SIZE)
                    while (true) {
                        currentCoroutineContext().ensureActive()
                        val read = input.read(buffer)
                        if (read < 0) break
                        if (read == 0) continue
                        copied += read
                        // The count is checked before writing, so at most MAX_AYAH_BYTES ever
                        // reach the .part file.
                        if (copied > MAX_AYAH_BYTES) {
                            throw IOException("تجاوز ملف الآية $ayahNumber الحد المسموح للحجم.")
                        }
                        output.write(buffer, 0, read)
                    }
                    // Flushes the data to storage before the file is validated and renamed, so a
                    // completed ayah survives a crash right after the rename.
                    output.fd.sync()
                }
            }

            if (!temporary.isValidMp3File()) {
                throw IOException("ملف الآية $ayahNumber غير صالح أو ليس بصيغة MP3.")
            }
            if (destination.exists() && !destination.delete()) {
                throw IOException("تعذر استبدال ملف الآية الموجود.")
            }
            if (!temporary.renameTo(destination)) {
                throw IOException("تعذر حفظ ملف الآية بعد اكتمال التنزيل.")
            }
            return destination
        } finally {
            // After a successful rename the .part file no longer exists, so this delete only
            // removes leftovers from failed or cancelled downloads.
            connection.disconnect()
            if (temporary.exists()) temporary.delete()
        }
    }

    private fun validateSurah(surah: Surah) {
        require(surah.id in 1..114)
        require(surah.ayahCount in 1..286)
        require(surah.ayahs.size == surah.ayahCount)
        // Requires the ayahs to be numbered exactly 1, 2, …, ayahCount, with no gaps, duplicates
        // or reordering.
        require(surah.ayahs.map { it.numberInSurah } == (1..surah.ayahCount).toList())
    }

    private fun ayahFile(reciter: Reciter, surahId: Int, ayahNumber: Int): File {
        // Allows only 1 to 48 letters, digits, underscores or hyphens. The id can then never
        // contain a slash or a dot, so it always forms one directory name under rootDirectory.
        val reciterSegment = reciter.id.takeIf { it.matches(Regex("[A-Za-z0-9_-]{1,48}")) }
        requireNotNull(reciterSegment) { "Invalid reciter identifier" }
        // Numbers are zero-padded to three digits. Surah 7, ayah 12 becomes
        // quran_audio/<reciter>/007/012.mp3, so files sort in reading order.
        return File(rootDirectory, reciterSegment)
            .resolve(surahId.toString().padStart(3, '0'))
            .resolve("${ayahNumber.toString().padStart(3, '0')}.mp3")
    }

    private fun surahDirectory(reciter: Reciter, surahId: Int): File {
        // Derives the folder from the ayah path so the directory layout is defined in only one
        // place.
        return ayahFile(reciter, surahId, 1).parentFile
            ?: throw IOException("Invalid audio directory")
    }

    private companion object {
        /**
         * 32 MiB per ayah, 512 MiB per surah, and a minimum of 128 MiB left free on the device.
         */
        const val MAX_AYAH_BYTES = 32L * 1024L * 1024L
        const val MAX_SURAH_BYTES = 512L * 1024L * 1024L
        const val MINIMUM_FREE_SPACE_BYTES = 128L * 1024L * 1024L
        const val MINIMUM_MP3_BYTES = 1_024L
        const val CONNECT_TIMEOUT_MS = 15_000
        const val READ_TIMEOUT_MS = 30_000
        const val BUFFER_SIZE = 64 * 1024
    }
}

/**
 * Treats a file as MP3 when it is at least 1 KiB and starts with an ID3 tag or an MPEG frame sync.
 */
fun File.isValidMp3File(): Boolean =
    isFile && length() >= 1024L && try {
        inputStream().buffered().use { input ->
            val header = ByteArray(3)
            // Reading fewer than three bytes means the file is invalid, and masking with 0xE0
            // requires the top three bits of the second byte.
            input.read(header) == 3 &&
                    (header[0] == 'I'.code.toByte() &&
                            header[1] == 'D'.code.toByte() &&
                            header[2] == '3'.code.toByte() ||
                            header[0] == 0xFF.toByte() && header[1].toInt() and 0xE0 == 0xE0)
        }
    } catch (e: IOException) {
        // A read failure returns false instead of throwing.
        false
    }
