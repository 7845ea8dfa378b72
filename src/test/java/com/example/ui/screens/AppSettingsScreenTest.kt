package com.example.ui.screens

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.net.Uri
import android.os.Looper
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.ui.test.hasTestTag
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.datastore.preferences.core.edit
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.example.ExportBackupJsonRef
import com.example.ImportBackupJsonRef
import com.example.data.local.noorDataStore
import com.example.data.update.AppUpdateChecker
import com.example.data.update.AppUpdateUiState
import com.example.domain.engine.AmbientSoundState
import com.example.domain.model.ReflectionMood
import com.example.ui.theme.NoorLightingMode
import com.example.ui.viewmodel.NoorViewModel
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/** The settings screen: backup to a chosen document and back, sharing the app and its site. */
@RunWith(AndroidJUnit4::class)
class AppSettingsScreenTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    private val app = ApplicationProvider.getApplicationContext<Application>()

    private fun awaitUntil(condition: suspend () -> Boolean) {
        val deadline = System.currentTimeMillis() + 10_000
        while (System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            if (runBlocking { condition() }) return
            Thread.sleep(20)
        }
        throw AssertionError("condition not met in time")
    }

    /** The settings screen as the shell shows it, its backup and reset wired to the view model. */
    private fun showSettings(vm: NoorViewModel): Activity {
        val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        activity.setContent {
            AppSettingsScreen(
                uiFontId = "cairo", onUiFontChange = {}, onBack = {},
                updateState = AppUpdateUiState(), onCheckUpdate = {}, onDownloadUpdate = {}, onInstallUpdate = {},
                lightingMode = NoorLightingMode.SACRED_NIGHT, onLightingModeChange = {},
                quranFontSize = 24f, onQuranFontSizeChange = {},
                quranContinuousMushafMode = true, onQuranContinuousMushafModeChange = {},
                quranSepiaMode = false, onQuranSepiaModeChange = {},
                smartHapticsEnabled = true, onSmartHapticsEnabledChange = {},
                ambientSoundState = AmbientSoundState(), onToggleAmbientSound = {}, onAmbientSoundVolumeChange = {},
                activeReminderCount = 0, onShowOnboarding = {},
                telemetryEnabled = false, onTelemetryEnabledChange = {},
                onExportCrashLogs = {}, onResetAll = vm::resetAllData,
                onExportBackupJson = ExportBackupJsonRef(vm),
                onImportBackupJson = ImportBackupJsonRef(vm)
            )
        }
        return activity
    }

    @Test
    fun exportedBackupRestoresTheJournalAfterResetAll() {
        runBlocking { app.noorDataStore.edit { it.clear() } }
        val vm = NoorViewModel(app)
        vm.addJournalReflection("خاطرة", "نص للنسخ الاحتياطي", ReflectionMood.entries.first())
        awaitUntil { vm.journalDao.getAllEntriesSnapshot().size == 1 }

        val activity = showSettings(vm)
        val uri = Uri.parse("content://backup.test/noor-backup.json")
        val written = ByteArrayOutputStream()
        val resolver = shadowOf(activity.contentResolver)
        resolver.registerOutputStream(uri, written)

        fun pick(tag: String, action: String) {
            compose.onNodeWithTag("settings_list").performScrollToNode(hasTestTag(tag))
            compose.onNodeWithTag(tag).performClick()
            compose.waitForIdle()
            val request = shadowOf(activity).nextStartedActivityForResult
            assertEquals(action, request.intent.action)
            shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, Intent().setData(uri))
        }

        pick("settings_export_backup", Intent.ACTION_CREATE_DOCUMENT)
        awaitUntil { written.size() > 0 }

        vm.resetAllData()
        awaitUntil { vm.journalDao.getAllEntriesSnapshot().isEmpty() }

        resolver.registerInputStream(uri, ByteArrayInputStream(written.toByteArray()))
        pick("settings_import_backup", Intent.ACTION_OPEN_DOCUMENT)
        awaitUntil { vm.journalDao.getAllEntriesSnapshot().map { it.body } == listOf("نص للنسخ الاحتياطي") }
    }

    @Test
    fun shareAndSiteButtonsLeaveTheApp() {
        val activity = showSettings(NoorViewModel(app))
        compose.onNodeWithTag("settings_list").performScrollToNode(hasTestTag("settings_share_app"))
        compose.onNodeWithTag("settings_share_app").performClick()
        val chooser = shadowOf(activity).nextStartedActivity
        val send = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertEquals(Intent.ACTION_SEND, send.action)
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT)!!.contains(AppUpdateChecker.WEBSITE_DOWNLOAD_PAGE_URL))

        compose.onNodeWithText("فتح الموقع الرسمي").performClick()
        assertEquals(Intent.ACTION_VIEW, shadowOf(activity).nextStartedActivity.action)
    }
}
