package com.example.ui.screens

import android.app.Activity
import android.app.Application
import android.content.ComponentName
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.test.assertIsSelected
import androidx.compose.ui.test.hasTestTag
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.datastore.preferences.core.edit
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.example.data.local.noorDataStore
import com.example.data.update.AppUpdateChecker
import com.example.domain.icons.NoorAppIconStyle
import com.example.domain.model.ReflectionMood
import com.example.noorAppShellContent
import com.example.ui.viewmodel.NoorViewModel
import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/** The settings destination as the shell's NavHost hosts it, wired to the view model. */
@RunWith(AndroidJUnit4::class)
class AppSettingsScreenTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    private val app = ApplicationProvider.getApplicationContext<Application>()

    private fun showSettings(vm: NoorViewModel): Activity {
        val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        activity.setContent {
            val controller = rememberNavController()
            NavHost(controller, startDestination = "settings") {
                composable("settings") {
                    noorAppShellContent(
                        vm, controller, remember { mutableStateOf(false) }, vm.preferences.collectAsState(),
                        vm.appUpdateState.collectAsState(), vm.ambientSoundState.collectAsState(),
                        vm.reminderSettings.collectAsState(), it
                    )
                }
            }
        }
        return activity
    }

    private fun click(tag: String) {
        compose.onNodeWithTag("settings_list").performScrollToNode(hasTestTag(tag))
        compose.onNodeWithTag(tag).performClick()
        compose.waitForIdle()
    }

    @Test
    fun exportedBackupRestoresTheJournalAfterResetAll() {
        runBlocking { app.noorDataStore.edit { it.clear() } }
        val vm = NoorViewModel(app)
        fun journal() = runBlocking { vm.journalDao.getAllEntriesSnapshot() }
        vm.addJournalReflection("خاطرة", "نص للنسخ الاحتياطي", ReflectionMood.entries.first())
        compose.awaitUntil { journal().size == 1 }

        val activity = showSettings(vm)
        // The document picker hands back a file, as the host's does.
        val file = File(app.cacheDir, "noor-backup.json").apply { delete() }
        fun pick(tag: String, action: String) {
            click(tag)
            val request = shadowOf(activity).nextStartedActivityForResult
            assertEquals(action, request.intent.action)
            shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
        }

        pick("settings_export_backup", Intent.ACTION_CREATE_DOCUMENT)
        compose.awaitUntil { file.length() > 0 }
        compose.onNodeWithText("تم حفظ النسخة الاحتياطية بنجاح.").assertExists()

        click("settings_reset_all")
        compose.onNodeWithTag("settings_reset_confirm").performClick()
        compose.awaitUntil { journal().isEmpty() }

        pick("settings_import_backup", Intent.ACTION_OPEN_DOCUMENT)
        compose.awaitUntil { journal().map { it.body } == listOf("نص للنسخ الاحتياطي") }
    }

    @Test
    fun iconStyleChipSwitchesTheLauncherAlias() {
        showSettings(NoorViewModel(app))
        compose.onNodeWithTag("settings_icon_${NoorAppIconStyle.MISHKAT_EMERALD.id}").assertIsSelected()
        click("settings_icon_${NoorAppIconStyle.CELESTIAL_NIGHT.id}")
        compose.onNodeWithTag("settings_icon_${NoorAppIconStyle.CELESTIAL_NIGHT.id}").assertIsSelected()
        val alias = ComponentName(app, NoorAppIconStyle.CELESTIAL_NIGHT.aliasClassName)
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, app.packageManager.getComponentEnabledSetting(alias))
    }

    @Test
    fun shareAndSiteButtonsLeaveTheApp() {
        val activity = showSettings(NoorViewModel(app))
        click("settings_share_app")
        val chooser = shadowOf(activity).nextStartedActivity
        val send = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertEquals(Intent.ACTION_SEND, send.action)
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT)!!.contains(AppUpdateChecker.WEBSITE_DOWNLOAD_PAGE_URL))

        compose.onNodeWithText("فتح الموقع الرسمي").performClick()
        assertEquals(Intent.ACTION_VIEW, shadowOf(activity).nextStartedActivity.action)
    }
}
