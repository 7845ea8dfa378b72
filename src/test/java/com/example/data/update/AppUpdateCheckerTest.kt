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
import org.junit.Assert.assertFalse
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
    private val apk = Random(7).nextBytes(200_000)

    @Before
    fun setUp() {
        server = StubServer.start(folder.newFolder("www"))
        server.fileFor("updates.example", "/downloads/app-release.apk").apply { parentFile!!.mkdirs(); writeBytes(apk) }
    }

    @After
    fun tearDown() = server.close()

    private fun serveManifest(versionCode: Int, sha256: String) {
        server.fileFor("updates.example", "/update.json").writeText(
            JSONObject()
                .put("packageName", "com.aistudio.nooralabad.qmrkzt")
                .put("versionName", "1.3.0")
                .put("versionCode", versionCode)
                .put("downloadUrl", "https://updates.example/downloads/app-release.apk")
                .put("sha256", sha256)
                .put("sizeBytes", apk.size)
                .put("releaseNotes", "notes")
                .toString(),
        )
    }

    private fun sha256(bytes: ByteArray) = MessageDigest.getInstance("SHA-256").digest(bytes).joinToString("") { "%02x".format(it) }

    @Test
    fun checkGivesAvailableUpToDateAndFailed() = runBlocking {
        serveManifest(versionCode = 22, sha256 = sha256(apk))
        val available = AppUpdateChecker.check("1.2.7", 21) as UpdateCheckResult.Available
        assertEquals(22, available.versionCode)
        assertFalse(available.forceUpdate)

        serveManifest(versionCode = 21, sha256 = sha256(apk))
        assertEquals(UpdateCheckResult.UpToDate("1.2.7", 21), AppUpdateChecker.check("1.2.7", 21))

        server.fileFor("updates.example", "/update.json").delete()
        assertTrue(AppUpdateChecker.check("1.2.7", 21) is UpdateCheckResult.Failed)
    }

    @Test
    fun verifiedApkIsKeptAndWrongSha256IsRejected() = runBlocking {
        serveManifest(versionCode = 22, sha256 = sha256(apk))
        val update = AppUpdateChecker.check("1.2.7", 21) as UpdateCheckResult.Available
        val file = AppUpdateChecker.downloadAndVerify(update, cacheDir)
        assertTrue(file.readBytes().contentEquals(apk))
        assertEquals(file, AppUpdateChecker.findCachedVerifiedApk(update, cacheDir))

        val wrong = update.copy(versionCode = 23, sha256 = sha256(apk.reversedArray()))
        try {
            AppUpdateChecker.downloadAndVerify(wrong, cacheDir)
            fail("an APK with the wrong SHA-256 was kept")
        } catch (expected: SecurityException) {
        }
        // Nothing of the rejected download is kept.
        assertEquals(emptyList<String>(), cacheDir.resolve("updates").list()!!.toList())
    }
}
