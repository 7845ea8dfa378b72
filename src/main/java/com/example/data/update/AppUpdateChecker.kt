/*
 * Fetches a JSON update manifest over HTTPS, checks it against fixed package, host, path, hash and
 * size rules, and turns it into an UpdateCheckResult. It then downloads the announced APK into a
 * cache subfolder and keeps it only after its length and SHA-256 match. check passes the fetched
 * text to parseManifestJson. Callers hand the resulting Available value to downloadAndVerify,
 * which first asks findCachedVerifiedApk for an already verified copy. Files live under
 * cacheDir/updates, named by version code, with a ".part" temp file during download. All network
 * and disk work runs on Dispatchers.IO.
 */
package com.example.data.update

import java.io.BufferedOutputStream
import java.io.File
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URI
import java.net.URL
import java.security.MessageDigest
import java.util.Locale
import java.util.concurrent.CancellationException

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

object AppUpdateChecker {
    const val MANIFEST_URL = "https://updates.example/update.json"
    const val WEBSITE_DOWNLOAD_PAGE_URL = "https://updates.example/#download"

    private const val EXPECTED_DOWNLOAD_HOST = "updates.example"
    private const val EXPECTED_DOWNLOAD_PATH = "/downloads/app-release.apk"
    private const val EXPECTED_PACKAGE = "com.aistudio.nooralabad.qmrkzt"
    /**
     * Upper bound on the manifest text that check will read; once the buffer grows past it,
     * reading stops with an IOException.
     */
    private const val MAX_MANIFEST_BYTES = 64 * 1024
    /**
     * 25 MiB, that is 26,214,400 bytes, is the ceiling both for the manifest's sizeBytes and for
     * the bytes actually streamed.
     */
    private const val MAX_APK_BYTES = 25L * 1024L * 1024L
    private const val UPDATES_DIR_NAME = "updates"

    /**
     * Never throws except on cancellation. Validation failures (IllegalArgumentException) become
     * Failed with an identity message, IOException becomes Failed with a connectivity message, and
     * anything else becomes Failed with a generic message.
     */
    suspend fun check(
        currentVersionName: String,
        currentVersionCode: Int,
        expectedPackage: String = EXPECTED_PACKAGE,
    ): UpdateCheckResult = withContext(Dispatchers.IO) {
        var connection: HttpURLConnection? = null
        try {
            val url = URL(MANIFEST_URL)
            connection = (url.openConnection() as HttpURLConnection).apply {
                requestMethod = "GET"
                connectTimeout = 10_000
                readTimeout = 10_000
                // Caching is disabled and no-cache is sent so that a stored copy of an older
                // manifest is not returned.
                useCaches = false
                setRequestProperty("Accept", "application/json")
                setRequestProperty("Cache-Control", "no-cache")
            }

            val statusCode = connection.responseCode
            // Any non-2xx status returns Failed before the body is read; the finally block still
            // disconnects.
            if (statusCode !in 200..299) {
                return@withContext UpdateCheckResult.Failed(
                    "تعذر الوصول إلى خادم التحديثات (رمز $statusCode). أعد المحاولة لاحقاً.",
                )
            }

            // The body is read in 4096-char chunks so that an oversized manifest is rejected while
            // streaming, not after it is fully loaded.
            val manifestText = connection.inputStream.bufferedReader(Charsets.UTF_8).use { reader ->
                val buffer = StringBuilder()
                val chunk = CharArray(4096)
                while (true) {
                    val read = reader.read(chunk)
                    if (read < 0) break
                    buffer.append(chunk, 0, read)
                    if (buffer.length > MAX_MANIFEST_BYTES) {
                        throw IOException("Update manifest is too large.")
                    }
                }
                buffer.toString()
            }

            parseManifestJson(
                jsonText = manifestText,
                currentVersionName = currentVersionName,
                currentVersionCode = currentVersionCode,
                expectedPackage = expectedPackage,
            )
        } catch (error: CancellationException) {
            // Rethrown so that cancelling the coroutine propagates instead of being reported as a
            // Failed result.
            throw error
        } catch (error: IllegalArgumentException) {
            UpdateCheckResult.Failed(
                "بيانات بيان التحديث غير مكتملة أو غير مطابقة لهوية التطبيق.",
            )
        } catch (error: IOException) {
            UpdateCheckResult.Failed(
                "تعذر الاتصال بخادم التحديثات. تحقق من الإنترنت ثم أعد المحاولة.",
            )
        } catch (error: Exception) {
            UpdateCheckResult.Failed(
                "حدث خطأ غير متوقع أثناء فحص التحديثات.",
            )
        } finally {
            connection?.disconnect()
        }
    }

    /**
     * Parses manifest JSON and applies strict trust validation.
     * Expects a flat object with: packageName, versionName, versionCode,
     * downloadUrl, sha256, sizeBytes, releaseNotes (optional), releaseTag (optional),
     * publishedAt (optional), minimumVersionCode (optional), forceUpdate (optional).
     */
    fun parseManifestJson(
        jsonText: String,
        currentVersionName: String,
        currentVersionCode: Int,
        expectedPackage: String = EXPECTED_PACKAGE,
    ): UpdateCheckResult {
        val map = parseFlatJsonObject(jsonText)

        val packageName = map.requireString("packageName")
        val versionName = map.requireString("versionName")
        val versionCodeLong = map.requireLong("versionCode")
        // The Long range is checked before toInt so that a value such as 3,000,000,000 is rejected
        // rather than wrapped to a negative Int.
        require(versionCodeLong in 1L..Int.MAX_VALUE.toLong()) { "Invalid version code" }
        val versionCode = versionCodeLong.toInt()
        val downloadUrl = map.requireString("downloadUrl")
        val sha256 = map.requireString("sha256")
        val sizeBytes = map.requireLong("sizeBytes")
        val releaseNotes = map.optionalString("releaseNotes").take(1_500)
        val releaseTag = map.optionalString("releaseTag").take(64)
        val publishedAt = map.optionalString("publishedAt").take(64)
        // When the key is absent, the minimum defaults to 1.
        val minimumVersionCodeLong = map.optionalLong("minimumVersionCode", 1L)
        require(minimumVersionCodeLong in 1L..Int.MAX_VALUE.toLong()) { "Invalid minimum version code" }
        val minimumVersionCode = minimumVersionCodeLong.toInt()
        val forceUpdate = map.optionalBoolean("forceUpdate", false)

        require(packageName == expectedPackage) { "Package mismatch" }
        require(versionName.isNotBlank() && versionCode > 0) { "Invalid version" }
        require(sha256.matches(Regex("^[a-fA-F0-9]{64}$"))) { "Invalid sha256" }
        require(sizeBytes in 1..MAX_APK_BYTES) { "Invalid size" }

        // Every URL component is pinned, so only one exact https location is accepted. A port of
        // -1 means none was written in the URL.
        val uri = URI(downloadUrl)
        require(uri.scheme == "https") { "Non-https downloadUrl" }
        require(uri.host == EXPECTED_DOWNLOAD_HOST) { "Untrusted host" }
        require(uri.userInfo == null) { "Download URL must not contain user info" }
        require(uri.port == -1 || uri.port == 443) { "Unexpected download port" }
        require(uri.rawQuery == null && uri.rawFragment == null) { "Unexpected URL query or fragment" }
        require(uri.path == EXPECTED_DOWNLOAD_PATH) { "Unexpected path" }

        // Example: current code 12 with minimumVersionCode 13 makes the update mandatory even when
        // forceUpdate is false.
        val mandatoryUpdate = forceUpdate || currentVersionCode < minimumVersionCode

        // The manifest version must be strictly newer. An equal or older version yields UpToDate,
        // which carries the caller's own version values.
        return if (versionCode > currentVersionCode) {
            UpdateCheckResult.Available(
                versionName = versionName,
                versionCode = versionCode,
                downloadUrl = uri.toASCIIString(),
                releaseNotes = releaseNotes,
                sha256 = sha256.lowercase(Locale.ROOT),
                sizeBytes = sizeBytes,
                forceUpdate = mandatoryUpdate,
                releaseTag = releaseTag,
                publishedAt = publishedAt,
                minimumVersionCode = minimumVersionCode,
            )
        } else {
            UpdateCheckResult.UpToDate(currentVersionName, currentVersionCode)
        }
    }

    /**
     * Returns the cached APK for this version only if its size and SHA-256 match the update. Any
     * mismatching or unreadable copy is deleted, and the method returns null.
     */
    fun findCachedVerifiedApk(
        update: UpdateCheckResult.Available,
        cacheDir: File,
    ): File? {
        val directory = java.io.File(cacheDir, UPDATES_DIR_NAME)
        if (!directory.isDirectory) return null

        val filename = apkFilenameFor(update.versionCode)
        // Cleanup runs first, so older versions and leftover .part files are removed even when
        // this version's file is missing.
        cleanupStaleUpdateFiles(directory, keepFilename = filename)
        val cached = java.io.File(directory, filename)
        // The cheap length check runs before hashing. A wrong-sized file is deleted without being
        // read.
        if (!cached.isFile || cached.length() != update.sizeBytes) {
            if (cached.exists()) cached.delete()
            return null
        }
        // A read error counts the same as a hash mismatch, so the file is deleted.
        val hash = runCatching { sha256Hex(cached) }.getOrNull()
        if (hash != null && hash.equals(update.sha256, ignoreCase = true)) return cached
        cached.delete()
        return null
    }

    /**
     * Returns a verified file. It throws IllegalArgumentException for a malformed update value,
     * IOException for network, size or file failures, and SecurityException for a hash mismatch.
     */
    suspend fun downloadAndVerify(
        update: UpdateCheckResult.Available,
        cacheDir: File,
        onProgress: (bytesDownloaded: Long, totalBytes: Long) -> Unit = { _, _ -> },
    ): File = withContext(Dispatchers.IO) {
        val uri = URI(update.downloadUrl)
        require(uri.scheme == "https" && uri.host == EXPECTED_DOWNLOAD_HOST) // Defense in depth.
        require(uri.path == EXPECTED_DOWNLOAD_PATH)
        require(update.sizeBytes in 1..MAX_APK_BYTES)
        require(update.sha256.matches(Regex("^[a-fA-F0-9]{64}$")))

        // A verified cached copy reports full progress and skips the network entirely.
        findCachedVerifiedApk(update, cacheDir)?.let { verified ->
            onProgress(update.sizeBytes, update.sizeBytes)
            return@withContext verified
        }

        val updatesDir = java.io.File(cacheDir, UPDATES_DIR_NAME)
        if (!updatesDir.exists()) {
            val created = updatesDir.mkdirs()
            if (!created) throw IOException("Unable to create update cache directory.")
        }

        val filename = apkFilenameFor(update.versionCode)
        val target = java.io.File(updatesDir, filename)
        // Bytes go to the .part file, so the final name appears only after the size and hash
        // checks pass.
        val temp = java.io.File(updatesDir, "$filename.part")
        var connection: HttpURLConnection? = null

        try {
            connection = (URL(uri.toASCIIString()).openConnection() as HttpURLConnection).apply {
                requestMethod = "GET"
                connectTimeout = 15_000
                readTimeout = 30_000
                useCaches = false
                // Redirects are not followed. A 3xx status then fails the HTTP_OK check, so bytes
                // come only from the validated host.
                instanceFollowRedirects = false
                setRequestProperty("Accept", "application/vnd.android.package-archive")
                // Identity encoding keeps the counted and hashed bytes equal to the APK file
                // itself.
                setRequestProperty("Accept-Encoding", "identity")
            }
            val status = connection.responseCode
            if (status != HttpURLConnection.HTTP_OK) {
                throw IOException("APK download failed with HTTP $status.")
            }

            // contentLengthLong is -1 when the server sends no length. In that case, only the
            // streaming loop enforces the size.
            val advertisedLength = connection.contentLengthLong
            if (advertisedLength > 0 && advertisedLength != update.sizeBytes) {
                throw IOException("APK size does not match the update manifest.")
            }

            val digest = MessageDigest.getInstance("SHA-256")
            val buffer = ByteArray(65_536)
            var downloaded = 0L
            // Progress is reported every 64 KiB or more and at exact completion. For example, with
            // 16 KiB reads, reports come at 64 KiB, then 128 KiB, and so on.
            var reportedAt = -1L
            onProgress(0L, update.sizeBytes)

            connection.inputStream.use { inputStream ->
                BufferedOutputStream(temp.outputStream()).use { output ->
                    while (true) {
                        val read = inputStream.read(buffer)
                        if (read < 0) break
                        downloaded += read
                        // The download stops as soon as the stream goes past the declared size,
                        // before the extra bytes are written.
                        if (downloaded > update.sizeBytes || downloaded > MAX_APK_BYTES) {
                            throw IOException("APK exceeds the expected download size.")
                        }
                        digest.update(buffer, 0, read)
                        output.write(buffer, 0, read)
                        if (
                            downloaded - reportedAt >= 65_536L ||
                            downloaded == update.sizeBytes
                        ) {
                            reportedAt = downloaded
                            onProgress(downloaded, update.sizeBytes)
                        }
                    }
                }
            }

            // A stream that ends early, such as a closed connection, is rejected here.
            if (downloaded != update.sizeBytes) {
                throw IOException("APK download is incomplete.")
            }
            // Masking with 0xff turns a negative byte into 0..255, so the byte -1 becomes "ff",
            // giving 64 lowercase hex characters.
            val actualSha = digest.digest().joinToString(separator = "") { byte ->
                "%02x".format(byte.toInt() and 0xff)
            }
            if (!actualSha.equals(update.sha256, ignoreCase = true)) {
                throw SecurityException("APK SHA-256 verification failed.")
            }

            // The old target is deleted first because renameTo onto an existing file behaves
            // differently across platforms.
            if (target.exists() && !target.delete()) {
                throw IOException("Unable to replace the cached APK.")
            }
            if (!temp.renameTo(target)) {
                throw IOException("Unable to finalize the verified APK.")
            }

            // After the rename, cleanup removes APKs of other versions and any stray .part files.
            cleanupStaleUpdateFiles(updatesDir, keepFilename = filename)
            onProgress(update.sizeBytes, update.sizeBytes)
            target
        } catch (error: Exception) {
            // The partial file is removed on any failure, and the exception is rethrown unchanged.
            // The require checks above run before this try block, so they have nothing to clean
            // up.
            temp.delete()
            throw error
        } finally {
            connection?.disconnect()
        }
    }

    /**
     * Produces the same lowercase hex form as the download digest, reading the file in 64 KiB
     * blocks.
     */
    fun sha256Hex(file: java.io.File): String {
        val digest = MessageDigest.getInstance("SHA-256")
        val buffer = ByteArray(65_536)
        file.inputStream().use { input ->
            while (true) {
                val read = input.read(buffer)
                if (read < 0) break
                digest.update(buffer, 0, read)
            }
        }
        return digest.digest().joinToString(separator = "") { byte ->
            "%02x".format(byte.toInt() and 0xff)
        }
    }

    /**
     * Example: 5,242,880 bytes gives 5.0 followed by the Arabic unit. Locale.US keeps ASCII digits
     * and a dot separator.
     */
    fun formatMegabytesArabic(bytes: Long): String {
        if (bytes <= 0L) return "٠ م.ب"
        val mb = bytes / (1024.0 * 1024.0)
        return String.format(Locale.US, "%.1f م.ب", mb)
    }

    /**
     * One filename per version code, shared by the cache lookup, the download target and cleanup.
     */
    internal fun apkFilenameFor(versionCode: Int): String = "noor-alabad-$versionCode.apk"

    /**
     * Deletes only regular files ending in .apk or .part whose name differs from keepFilename.
     * listFiles returns null on failure, and orEmpty then makes this a no-op.
     */
    internal fun cleanupStaleUpdateFiles(directory: java.io.File, keepFilename: String) {
        directory.listFiles().orEmpty().forEach { file ->
            val shouldDelete = file.isFile && file.name != keepFilename && (
                file.name.endsWith(".part") || file.name.endsWith(".apk")
                )
            if (shouldDelete) file.delete()
        }
    }

    /**
     * Reads one flat JSON object into a map of its keys to String, Long, Double or Boolean
     * values (JSON null becomes a missing key). Malformed text and nested objects or arrays
     * throw IllegalArgumentException.
     */
    private fun parseFlatJsonObject(jsonText: String): Map<String, Any> {
        val json = try {
            org.json.JSONObject(jsonText)
        } catch (error: org.json.JSONException) {
            throw IllegalArgumentException("Malformed update manifest", error)
        }
        val map = LinkedHashMap<String, Any>()
        json.keys().forEach { key ->
            when (val value = json.get(key)) {
                org.json.JSONObject.NULL -> Unit
                is String, is Boolean -> map[key] = value
                is Int, is Long -> map[key] = (value as Number).toLong()
                is Number -> map[key] = value.toDouble()
                else -> throw IllegalArgumentException("Nested value for $key")
            }
        }
        return map
    }

    private fun Map<String, Any>.requireString(key: String): String =
        this[key] as? String ?: throw IllegalArgumentException("Missing $key")

    private fun Map<String, Any>.requireLong(key: String): Long =
        this[key] as? Long ?: throw IllegalArgumentException("Missing $key")

    private fun Map<String, Any>.optionalString(key: String): String = when (val value = this[key]) {
        null -> ""
        is String -> value
        else -> throw IllegalArgumentException("Invalid $key")
    }

    private fun Map<String, Any>.optionalLong(key: String, default: Long): Long = when (val value = this[key]) {
        null -> default
        is Long -> value
        else -> throw IllegalArgumentException("Invalid $key")
    }

    private fun Map<String, Any>.optionalBoolean(key: String, default: Boolean): Boolean =
        when (val value = this[key]) {
            null -> default
            is Boolean -> value
            else -> throw IllegalArgumentException("Invalid $key")
        }
}
