/*
 * Runs MainActivity's settings destination and checks the actions that lead out of the screen:
 * backup export and import through the document picker, the launcher icon alias, share and website
 * intents, and the update flow from manifest to installer. Controls sit in settings_list, so the
 * local click and selected helpers scroll to a tag before using it. Picker and permission results
 * are returned through the shadow activity. The update test serves files from a StubServer, which
 * tearDown closes.
 */
package com.example.ui.screens

import android.app.Activity
import android.app.Application
import android.content.ComponentName
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.provider.Settings
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.datastore.preferences.core.edit
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.example.awaitText
import com.example.awaitUntil
import com.example.click
import com.example.clickLabel
import com.example.clickTag
import com.example.data.local.noorDataStore
import com.example.domain.model.ReflectionMood
import com.example.launchMain
import com.example.scrollTo
import com.example.stubs.StubServer
import com.example.viewModel
import java.io.File
import java.security.MessageDigest
import kotlin.random.Random
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf

/** The settings destination as MainActivity opens it from a notification, with the activity's own view model. */
@RunWith(AndroidJUnit4::class)
class AppSettingsScreenTest {
    @get:Rule val folder = TemporaryFolder()
    private val app = ApplicationProvider.getApplicationContext<Application>()
    /**
     * Set only by the update test. tearDown closes it so no server is left running after that
     * test.
     */
    private var server: StubServer? = null

    @After
    fun tearDown() {
        server?.close()
    }

    /** Scrolls the settings list to the tagged control and taps it. */
    private fun click(activity: Activity, tag: String) = scrollTo(activity, "settings_list", tag).click()

    private fun selected(activity: Activity, tag: String) =
        scrollTo(activity, "settings_list", tag).config.getOrNull(SemanticsProperties.Selected)

    @Test
    fun exportedBackupRestoresTheJournalAfterResetAll() {
        // Starts from empty stored preferences before the activity launches.
        runBlocking { app.noorDataStore.edit { it.clear() } }
        val activity = launchMain("settings")
        val vm = activity.viewModel
        fun journal() = runBlocking { vm.journalDao.getAllEntriesSnapshot() }
        vm.addJournalReflection("خاطرة", "نص للنسخ الاحتياطي", ReflectionMood.entries.first())
        // The reflection is saved asynchronously, so this waits until the DAO holds it.
        awaitUntil(activity) { journal().size == 1 }

        // The document picker hands back a file, as the host's does.
        val file = File(app.cacheDir, "noor-backup.json").apply { delete() }
        // Taps the control, checks which picker action it asked for, and answers with the cache
        // file as the chosen document. That file was deleted beforehand, so an old backup cannot
        // pass the length check.
        fun pick(tag: String, action: String) {
            click(activity, tag)
            val request = shadowOf(activity).nextStartedActivityForResult
            assertEquals(action, request.intent.action)
            shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
        }

        pick("settings_export_backup", Intent.ACTION_CREATE_DOCUMENT)
        // A non-empty file shows the export wrote through the returned URI.
        awaitUntil(activity) { file.length() > 0 }
        awaitText(activity, "تم حفظ النسخة الاحتياطية بنجاح.")

        click(activity, "settings_reset_all")
        clickTag(activity, "settings_reset_confirm")
        // Reset all must empty the journal, so the restore below cannot pass on leftover rows.
        awaitUntil(activity) { journal().isEmpty() }

        pick("settings_import_backup", Intent.ACTION_OPEN_DOCUMENT)
        // The restore must bring back exactly the one entry body written before the reset.
        awaitUntil(activity) { journal().map { it.body } == listOf("نص للنسخ الاحتياطي") }
    }

    @Test
    fun iconStyleChipSwitchesTheLauncherAlias() {
        val activity = launchMain("settings")
        // mishkat_emerald is the icon selected at first.
        assertEquals(true, selected(activity, "settings_icon_mishkat_emerald"))
        click(activity, "settings_icon_celestial_night")
        awaitUntil(activity) { selected(activity, "settings_icon_celestial_night") == true }
        val alias = ComponentName(app, "com.example.LauncherNight")
        // Choosing the night icon must enable its launcher activity alias in the package manager.
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, app.packageManager.getComponentEnabledSetting(alias))
    }

    @Test
    fun shareAndSiteButtonsLeaveTheApp() {
        val activity = launchMain("settings")
        click(activity, "settings_share_app")
        val chooser = shadowOf(activity).nextStartedActivity
        // The chooser wraps an ACTION_SEND intent whose text holds the download link.
        val send = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertEquals(Intent.ACTION_SEND, send.action)
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT)!!.contains("https://updates.example/#download"))

        clickLabel(activity, "فتح الموقع الرسمي")
        val site = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, site.action)
        assertEquals("https://updates.example", site.dataString)
    }

    @Test
    fun updateIsCheckedDownloadedVerifiedAndHandedToTheInstaller() {
        // A seeded generator gives the same 200,000 bytes on every run, so the digest and the
        // final byte comparison are repeatable.
        val apk = Random(7).nextBytes(200_000)
        val www = StubServer.start(folder.newFolder("www")).also { server = it }
        // Places the APK where the stub server serves the download URL.
        www.fileFor("updates.example", "/downloads/app-release.apk").apply { parentFile!!.mkdirs(); writeBytes(apk) }
        val activity = launchMain("settings")
        // The start-up check finds no manifest and, being silent, shows nothing.
        scrollTo(activity, "settings_list", "settings_check_update")
        // Before update.json exists, the start-up check finds nothing and, being silent, leaves
        // the not-yet-checked text.
        awaitText(activity, "لم يتم البحث عن تحديث بعد.")

        // The APK's SHA-256 as lower-case hex, two digits per byte, written into the manifest's
        // sha256 field.
        val sha256 = MessageDigest.getInstance("SHA-256").digest(apk).joinToString("") { "%02x".format(it) }
        // versionCode 22 is what names the stored APK noor-alabad-22.apk further down.
        www.fileFor("updates.example", "/update.json").writeText(
            JSONObject().put("packageName", "com.aistudio.nooralabad.qmrkzt").put("versionName", "1.3.0").put("versionCode", 22)
                .put("downloadUrl", "https://updates.example/downloads/app-release.apk").put("sha256", sha256)
                .put("sizeBytes", apk.size).put("releaseNotes", "notes").toString()
        )
        clickTag(activity, "settings_check_update")
        // The offer shows the version name and the release notes on separate lines.
        awaitText(activity, "إصدار جديد متاح: 1.3.0\nnotes")
        clickTag(activity, "settings_download_update")

        // Robolectric's app may not install packages yet: the button opens that permission's screen.
        clickTag(activity, "settings_install_permission")
        // Robolectric's app may not yet install packages, so the button requests that permission's
        // screen for this package through startActivityForResult.
        val request = shadowOf(activity).nextStartedActivityForResult
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, request.intent.action)
        assertEquals("package:com.example", request.intent.dataString)
        // The install permission is granted before the result comes back, as the system screen
        // would grant it.
        shadowOf(app.packageManager).setCanRequestPackageInstalls(true)
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, Intent())

        clickTag(activity, "settings_install_update")
        val install = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, install.action)
        assertEquals("application/vnd.android.package-archive", install.type)
        // The installer receives a content URI under the FileProvider's updates path, with the
        // file named by the version code.
        assertEquals("content://com.example.fileprovider/updates/noor-alabad-22.apk", install.dataString)
        // The installer reads the verified APK.
        assertTrue(app.contentResolver.openInputStream(install.data!!)!!.use { it.readBytes() }.contentEquals(apk))
    }
}
