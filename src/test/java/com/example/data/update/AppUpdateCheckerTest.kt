/*
 * Checks AppUpdateChecker against a StubServer that serves an update manifest and a 200,000-byte
 * APK. A manifest whose versionCode equals the installed one gives UpToDate, and a missing
 * manifest gives Failed. An APK whose SHA-256 differs from the announced one throws
 * SecurityException and leaves the updates folder in the cache directory empty.
 */
package com.example.data.update

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.example.stubs.StubServer
import java.security.MessageDigest
import kotlin.random.Random
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class AppUpdateCheckerTest {
    @get:Rule val folder = TemporaryFolder()
    private lateinit var server: StubServer
    private val cacheDir = ApplicationProvider.getApplicationContext<Context>().cacheDir
    /**
     * The seeded Random yields the same bytes in every run, so the digest that serveManifest
     * announces stays stable.
     */
    private val apk = Random(7).nextBytes(200_000)

    @Before
    fun setUp() {
        server = StubServer.start(folder.newFolder("www"))
        server.fileFor("updates.example", "/downloads/app-release.apk").apply { parentFile!!.mkdirs(); writeBytes(apk) }
    }

    @After
    fun tearDown() = server.close()

    private fun serveManifest(versionCode: Int) {
        server.fileFor("updates.example", "/update.json").writeText(
            JSONObject()
                .put("packageName", "com.aistudio.nooralabad.qmrkzt")
                .put("versionName", "1.3.0")
                .put("versionCode", versionCode)
                .put("downloadUrl", "https://updates.example/downloads/app-release.apk")
                .put("sha256", sha256(apk))
                .put("sizeBytes", apk.size)
                .put("releaseNotes", "notes")
                .toString(),
        )
    }

    /**
     * Lower-case hex, two characters per byte, so a SHA-256 digest becomes 64 characters.
     */
    private fun sha256(bytes: ByteArray) = MessageDigest.getInstance("SHA-256").digest(bytes).joinToString("") { "%02x".format(it) }

    // The available update, its download and verification are tested through the settings
    // screen (AppSettingsScreenTest); these are the paths that end elsewhere.
    @Test
    fun checkGivesUpToDateAndFailed() = runBlocking {
        serveManifest(versionCode = 21)
        // The manifest announces versionCode 21 and the app reports 21, so nothing newer exists.
        // UpToDate echoes the installed name and code.
        assertEquals(UpdateCheckResult.UpToDate("1.2.7", 21), AppUpdateChecker.check("1.2.7", 21))

        server.fileFor("updates.example", "/update.json").delete()
        assertTrue(AppUpdateChecker.check("1.2.7", 21) is UpdateCheckResult.Failed)
    }

    @Test
    fun wrongSha256IsRejectedAndNothingKept() = runBlocking {
        // The digest of the reversed bytes differs from that of the served APK, so the download
        // itself succeeds but verification rejects it.
        val wrong = UpdateCheckResult.Available(
            "1.3.0", 22, "https://updates.example/downloads/app-release.apk", "notes",
            sha256(apk.reversedArray()), apk.size.toLong(), forceUpdate = false,
        )
        try {
            AppUpdateChecker.downloadAndVerify(wrong, cacheDir)
            fail("an APK with the wrong SHA-256 was kept")
        } catch (expected: SecurityException) {
        }
        // Nothing of the rejected download is kept.
        assertEquals(emptyList<String>(), cacheDir.resolve("updates").list()!!.toList())
    }
}
