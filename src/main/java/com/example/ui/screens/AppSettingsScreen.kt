/*
 * The settings destination: appearance (lighting mode, UI font, launcher icon style), Quran
 * reading (font size steps, continuous mushaf, sepia), sound and haptics (smart haptics, ambient
 * sound and its volume), reminders and onboarding, privacy (telemetry consent, crash-log export),
 * backup (export to and import from a chosen JSON document), the in-app update (check, download,
 * install and the install-permission settings), sharing and links, and resetting all data. Values
 * come from the caller and every change goes back through its callback; only the backup feedback,
 * the reset confirmation, the install-permission flag and the icon style (read from and applied
 * to the launcher aliases) are held here.
 */
package com.example.ui.screens

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.Settings
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.rounded.ArrowBack
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Slider
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.toBitmap
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.LocalLifecycleOwner
import com.example.data.backup.BackupRestoreSummary
import com.example.data.update.AppUpdateChecker
import com.example.data.update.AppUpdateUiState
import com.example.data.update.UpdateCheckResult
import com.example.domain.engine.AmbientSoundState
import com.example.domain.icons.AppIconSwitchManager
import com.example.domain.icons.NoorAppIconStyle
import com.example.ui.components.ArabicSectionHeader
import com.example.ui.components.SanctuaryCard
import com.example.ui.theme.LocalNoorColors
import com.example.ui.theme.NoorLightingMode
import com.example.ui.theme.NoorUiFont
import kotlinx.coroutines.launch

/**
 * This is the base for the link buttons; the privacy and social links add a path to it.
 */
private const val SITE_URL = "https://updates.example"

/**
 * onQuranFontSizeChange takes a step in sp (the view model clamps the result), and the two Quran
 * reading callbacks flip the stored value.
 */
@OptIn(ExperimentalLayoutApi::class)
@Composable
fun AppSettingsScreen(
    uiFontId: String,
    onUiFontChange: (String) -> Unit,
    onBack: () -> Unit,
    updateState: AppUpdateUiState,
    onCheckUpdate: () -> Unit,
    onDownloadUpdate: () -> Unit,
    onInstallUpdate: () -> Unit,
    lightingMode: NoorLightingMode,
    onLightingModeChange: (NoorLightingMode) -> Unit,
    quranFontSize: Float,
    onQuranFontSizeChange: (Float) -> Unit,
    quranContinuousMushafMode: Boolean,
    onQuranContinuousMushafModeChange: () -> Unit,
    quranSepiaMode: Boolean,
    onQuranSepiaModeChange: () -> Unit,
    smartHapticsEnabled: Boolean,
    onSmartHapticsEnabledChange: (Boolean) -> Unit,
    ambientSoundState: AmbientSoundState,
    onToggleAmbientSound: () -> Unit,
    onAmbientSoundVolumeChange: (Float) -> Unit,
    activeReminderCount: Int,
    onShowOnboarding: () -> Unit,
    telemetryEnabled: Boolean,
    onTelemetryEnabledChange: (Boolean) -> Unit,
    onExportCrashLogs: () -> Unit,
    onResetAll: () -> Unit,
    onExportBackupJson: suspend () -> String,
    onImportBackupJson: suspend (String) -> Result<BackupRestoreSummary>,
) {
    val colors = LocalNoorColors.current
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // An empty feedback string means no message is shown; backupIsError only picks the message
    // colour.
    val backupFeedback = remember { mutableStateOf("") }
    val backupIsError = remember { mutableStateOf(false) }
    var confirmReset by remember { mutableStateOf(false) }

    // The picker returns null when the user cancels, and then nothing happens. The suspend export
    // runs in the composition's scope, which is cancelled if the screen leaves. Both feedback
    // states are handed over so the text under the buttons can report the outcome.
    val exportLauncher = rememberLauncherForActivityResult(ActivityResultContracts.CreateDocument("application/json")) { uri ->
        if (uri != null) scope.launch { exportBackup(onExportBackupJson, context, uri, backupIsError, backupFeedback) }
    }
    // OpenDocument filters by the MIME types given at launch, JSON and plain text.
    val importLauncher = rememberLauncherForActivityResult(ActivityResultContracts.OpenDocument()) { uri ->
        if (uri != null) scope.launch { importBackup(context, uri, onImportBackupJson, backupIsError, backupFeedback) }
    }
    // Whether this app may install packages; read again when the permission screen returns and on
    // every resume.
    var canInstall by remember { mutableStateOf(context.packageManager.canRequestPackageInstalls()) }
    // The activity's result is ignored, and only the permission is read again.
    val installPermissionLauncher = rememberLauncherForActivityResult(ActivityResultContracts.StartActivityForResult()) {
        canInstall = context.packageManager.canRequestPackageInstalls()
    }
    val lifecycleOwner = LocalLifecycleOwner.current
    // Keyed on the owner, the observer is registered again if the owner changes. Resuming catches
    // a permission granted outside the launcher flow.
    DisposableEffect(lifecycleOwner) {
        val observer = LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_RESUME) canInstall = context.packageManager.canRequestPackageInstalls()
        }
        lifecycleOwner.lifecycle.addObserver(observer)
        // The effect must end with a result whose dispose runs when it leaves composition or the
        // key changes.
        LifecycleObserverDisposable(lifecycleOwner, observer)
    }

    // Each item caps its width at 760dp, and CenterHorizontally centres it on wide screens.
    LazyColumn(
        modifier = Modifier.fillMaxSize().statusBarsPadding().testTag("settings_list"),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        item {
            Row(
                modifier = Modifier.widthIn(max = 760.dp).fillMaxWidth().padding(horizontal = 12.dp, vertical = 8.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                IconButton(onClick = onBack, modifier = Modifier.testTag("settings_back")) {
                    Icon(Icons.AutoMirrored.Rounded.ArrowBack, contentDescription = "رجوع", tint = colors.goldPrimary)
                }
                ArabicSectionHeader(title = "الإعدادات", subtitle = "المظهر، القراءة، الصوت، النسخ الاحتياطي والتحديث")
            }
        }
        item {
            SettingsSection("المظهر") {
                FlowRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    // A chip shows selected only when the caller passes the mode back; a click
                    // just reports it.
                    NoorLightingMode.entries.forEach { mode ->
                        FilterChip(
                            selected = mode == lightingMode,
                            onClick = { onLightingModeChange(mode) },
                            label = { Text(mode.arabicLabel) },
                            modifier = Modifier.testTag("settings_lighting_${mode.name}")
                        )
                    }
                }
                Text("خط الواجهة", color = colors.textSecondary, style = MaterialTheme.typography.labelMedium)
                FlowRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    // Fonts are matched by their id string, not by entry.
                    NoorUiFont.entries.forEach { font ->
                        FilterChip(
                            selected = font.id == uiFontId,
                            onClick = { onUiFontChange(font.id) },
                            label = { Text(font.labelArabic) },
                            modifier = Modifier.testTag("settings_font_${font.id}")
                        )
                    }
                }
            }
        }
        item {
            SettingsSection("أيقونة التطبيق") {
                // The style is remembered inside the lazy item, so it is read again if the item
                // scrolls off and back. After a click it is read back from the manager rather than
                // set to the tapped style, so the chip shows what the launcher aliases actually
                // report.
                var iconStyle by remember { mutableStateOf(AppIconSwitchManager.currentActiveStyle(context)) }
                FlowRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    NoorAppIconStyle.entries.forEach { style ->
                        FilterChip(
                            selected = style == iconStyle,
                            onClick = {
                                AppIconSwitchManager.applyStyle(context, style)
                                iconStyle = AppIconSwitchManager.currentActiveStyle(context)
                            },
                            label = { Column { Text(style.titleArabic); Text(style.subtitleArabic, style = MaterialTheme.typography.labelSmall) } },
                            leadingIcon = { AppIconPreview(style) },
                            modifier = Modifier.testTag("settings_icon_${style.id}")
                        )
                    }
                }
            }
        }
        item {
            SettingsSection("قراءة القرآن") {
                Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    // toInt truncates, so 17.9 shows as 17. The buttons send steps of −2 and +2,
                    // and the caller clamps.
                    Text("حجم الخط: ${quranFontSize.toInt()}", color = colors.textPrimary, modifier = Modifier.weight(1f))
                    OutlinedButton(onClick = { onQuranFontSizeChange(-2f) }, modifier = Modifier.testTag("settings_quran_font_minus")) { Text("−") }
                    OutlinedButton(onClick = { onQuranFontSizeChange(2f) }, modifier = Modifier.testTag("settings_quran_font_plus")) { Text("+") }
                }
                // The Boolean from the switch is dropped, and each tap flips the stored value.
                SettingSwitch("المصحف المتصل", quranContinuousMushafMode, { onQuranContinuousMushafModeChange() }, "settings_mushaf_mode")
                SettingSwitch("الورق العتيق (سيبيا)", quranSepiaMode, { onQuranSepiaModeChange() }, "settings_sepia")
            }
        }
        item {
            SettingsSection("الصوت واللمس") {
                SettingSwitch("الاهتزاز الذكي", smartHapticsEnabled, onSmartHapticsEnabledChange, "settings_haptics")
                // The switch shows on while sound isn't muted, and any tap toggles it.
                SettingSwitch("الأجواء الصوتية", !ambientSoundState.isMuted, { onToggleAmbientSound() }, "settings_ambient")
                // The volume lies between 0 and 1, so 0.5 shows as 50.
                Text("مستوى الصوت: ${(ambientSoundState.volume * 100).toInt()}٪", color = colors.textSecondary, style = MaterialTheme.typography.bodySmall)
                // Slider's default range is 0 to 1, matching the volume, and it reports every
                // value while dragging.
                Slider(
                    value = ambientSoundState.volume,
                    onValueChange = onAmbientSoundVolumeChange,
                    modifier = Modifier.testTag("settings_ambient_volume")
                )
            }
        }
        item {
            SettingsSection("التذكيرات والتعريف") {
                Text("التذكيرات النشطة: $activeReminderCount", color = colors.textPrimary)
                OutlinedButton(onClick = onShowOnboarding, modifier = Modifier.testTag("settings_show_onboarding")) {
                    Text("عرض جولة التعريف مجدداً")
                }
            }
        }
        item {
            SettingsSection("الخصوصية") {
                SettingSwitch("مشاركة بيانات التشخيص الاختيارية", telemetryEnabled, onTelemetryEnabledChange, "settings_telemetry")
                OutlinedButton(onClick = onExportCrashLogs, modifier = Modifier.testTag("settings_export_crash_logs")) {
                    Text("تصدير سجل الأعطال")
                }
            }
        }
        item {
            SettingsSection("النسخ الاحتياطي") {
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    // This is only a suggested file name; the user may change it in the picker.
                    Button(onClick = { exportLauncher.launch("noor-backup.json") }, modifier = Modifier.testTag("settings_export_backup")) {
                        Text("تصدير")
                    }
                    OutlinedButton(onClick = { importLauncher.launch(arrayOf("application/json", "text/plain")) }, modifier = Modifier.testTag("settings_import_backup")) {
                        Text("استيراد")
                    }
                }
                // A message stays until the next export or import replaces it.
                if (backupFeedback.value.isNotEmpty()) {
                    Text(
                        backupFeedback.value,
                        color = if (backupIsError.value) MaterialTheme.colorScheme.error else colors.emeraldAccent,
                        style = MaterialTheme.typography.bodySmall,
                        modifier = Modifier.testTag("settings_backup_feedback")
                    )
                }
            }
        }
        item {
            SettingsSection("تحديث التطبيق") {
                UpdateStatus(updateState, colors.textPrimary)
                updateState.errorMessage?.let { Text(it, color = MaterialTheme.colorScheme.error, style = MaterialTheme.typography.bodySmall) }
                // An unknown or zero total gives 0 instead of dividing by zero; 5,000,000 of
                // 20,000,000 bytes gives 0.25.
                if (updateState.isDownloading) {
                    LinearProgressIndicator(
                        progress = { if (updateState.totalBytes > 0) updateState.downloadedBytes.toFloat() / updateState.totalBytes else 0f },
                        modifier = Modifier.fillMaxWidth().testTag("settings_update_progress")
                    )
                }
                FlowRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    // Disabled during a check so only one runs at a time.
                    OutlinedButton(onClick = onCheckUpdate, enabled = !updateState.isChecking, modifier = Modifier.testTag("settings_check_update")) {
                        Text("البحث عن تحديث")
                    }
                    // Download is offered only for an available update not yet downloaded, and it
                    // is disabled while downloading.
                    if (updateState.checkResult is UpdateCheckResult.Available && updateState.downloadedFile == null) {
                        Button(onClick = onDownloadUpdate, enabled = !updateState.isDownloading, modifier = Modifier.testTag("settings_download_update")) {
                            Text("تنزيل التحديث")
                        }
                    }
                    // Once a file exists, install is offered if the permission is held; otherwise
                    // the button opens the permission screen.
                    if (updateState.downloadedFile != null) {
                        if (canInstall) {
                            Button(onClick = onInstallUpdate, modifier = Modifier.testTag("settings_install_update")) { Text("تثبيت التحديث") }
                        } else {
                            // The action object is kept across recompositions while the launcher
                            // and context stay the same.
                            val openPermission = remember(installPermissionLauncher, context) {
                                OpenInstallPermissionSettingsAction(installPermissionLauncher, context)
                            }
                            Button(onClick = openPermission, modifier = Modifier.testTag("settings_install_permission")) {
                                Text("السماح بتثبيت التحديثات")
                            }
                        }
                    }
                }
            }
        }
        item {
            SettingsSection("المشاركة والروابط") {
                // The share action is likewise kept per context.
                val share = remember(context) { ShareApplicationAction(context) }
                Button(onClick = share, modifier = Modifier.testTag("settings_share_app"), content = AppSettingsScreenContents.shareAppButtonContent)
                OutlinedButton(onClick = { openLink(context, SITE_URL) }, content = AppSettingsScreenContents.websiteButtonContent)
                OutlinedButton(onClick = { openLink(context, "$SITE_URL/privacy") }, content = AppSettingsScreenContents.privacyButtonContent)
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    TextButton(onClick = { openLink(context, "$SITE_URL/instagram") }, content = AppSettingsScreenContents.instagramButtonContent)
                    TextButton(onClick = { openLink(context, "$SITE_URL/youtube") }, content = AppSettingsScreenContents.youtubeButtonContent)
                    TextButton(onClick = { openLink(context, "$SITE_URL/telegram") }, content = AppSettingsScreenContents.telegramButtonContent)
                }
            }
        }
        item {
            SettingsSection("إعادة الضبط") {
                OutlinedButton(onClick = { confirmReset = true }, modifier = Modifier.testTag("settings_reset_all")) {
                    Text("مسح جميع البيانات", color = MaterialTheme.colorScheme.error)
                }
            }
        }
        // The last item adds bottom space after the final card.
        item(content = AppSettingsScreenContents.bottomSpacerItem)
    }

    // The dialog sits outside the list, so it stays while items scroll. Confirm closes it and then
    // resets; dismiss or a tap outside only closes it.
    if (confirmReset) {
        AlertDialog(
            onDismissRequest = { confirmReset = false },
            title = { Text("مسح جميع البيانات؟") },
            text = { Text("ستُحذف الخواطر والمحفوظات والتقدم والإعدادات من هذا الجهاز.") },
            confirmButton = {
                TextButton(onClick = { confirmReset = false; onResetAll() }, modifier = Modifier.testTag("settings_reset_confirm")) { Text("مسح") }
            },
            dismissButton = { TextButton(onClick = { confirmReset = false }) { Text("إلغاء") } }
        )
    }
}

@Composable
private fun SettingsSection(title: String, content: @Composable ColumnScope.() -> Unit) {
    val colors = LocalNoorColors.current
    // Every section shares the width cap and 20dp side padding, with a gold bold title above its
    // content.
    SanctuaryCard(modifier = Modifier.widthIn(max = 760.dp).fillMaxWidth().padding(horizontal = 20.dp)) {
        Text(title, color = colors.goldPrimary, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleMedium)
        content()
    }
}

/** A style's preview as the launcher stacks it: the background layer, if any, under the foreground. */
@Composable
private fun AppIconPreview(style: NoorAppIconStyle) {
    val context = LocalContext.current
    Box(Modifier.size(24.dp)) {
        // listOfNotNull drops a missing background, so such styles draw the foreground alone. The
        // background comes first, so the foreground is drawn over it.
        listOfNotNull(style.previewBgRes, style.previewFgRes).forEach { res ->
            val layer = remember(res) { ContextCompat.getDrawable(context, res)!!.toBitmap(48, 48).asImageBitmap() }
            Image(layer, contentDescription = null, modifier = Modifier.fillMaxSize())
        }
    }
}

@Composable
private fun SettingSwitch(label: String, checked: Boolean, onCheckedChange: (Boolean) -> Unit, tag: String) {
    Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
        // weight(1f) lets the label take the free width and pushes the switch to the end.
        Text(label, color = LocalNoorColors.current.textPrimary, modifier = Modifier.weight(1f))
        Switch(checked = checked, onCheckedChange = onCheckedChange, modifier = Modifier.testTag(tag))
    }
}

@Composable
private fun UpdateStatus(state: AppUpdateUiState, color: Color) {
    // A running check is shown in place of any earlier result. For an available update, trim drops
    // the trailing line break when the release notes are empty.
    val text = if (state.isChecking) "جارٍ البحث عن تحديث…" else when (val result = state.checkResult) {
        is UpdateCheckResult.Available -> "إصدار جديد متاح: ${result.versionName}\n${result.releaseNotes}".trim()
        is UpdateCheckResult.UpToDate -> "أنت على أحدث إصدار (${result.currentVersionName})."
        is UpdateCheckResult.Failed -> result.reasonArabic
        // No check has run yet.
        null -> "لم يتم البحث عن تحديث بعد."
    }
    Text(text, color = color, modifier = Modifier.testTag("settings_update_status"))
}

private fun openLink(context: Context, url: String) {
    // The URL goes to any app that views it, usually a browser.
    context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
}

/** Shares the app's download link as plain text through the system chooser. */
internal fun shareApplication(context: Context) {
    // Only the text extra is sent, with the download page link inside the message.
    val send = Intent(Intent.ACTION_SEND)
        .setType("text/plain")
        .putExtra(Intent.EXTRA_TEXT, "تطبيق للقرآن والأذكار ومواقيت الصلاة، حمّله من: ${AppUpdateChecker.WEBSITE_DOWNLOAD_PAGE_URL}")
    // The chooser is shown every time, even when the user has a default share target.
    context.startActivity(Intent.createChooser(send, "مشاركة التطبيق"))
}

/** Opens the system screen where the user lets this app install packages. */
internal fun openInstallPermissionSettings(
    launcher: ManagedActivityResultLauncher<Intent, ActivityResult>,
    context: Context
) {
    // The package URI opens this app's own entry. The result returns to the launcher's callback,
    // which reads canInstall again.
    launcher.launch(Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, Uri.parse("package:${context.packageName}")))
}
