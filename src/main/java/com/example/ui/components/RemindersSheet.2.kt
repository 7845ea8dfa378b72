/*
 * Shows reminder settings in a modal bottom sheet and opens the built-in and custom reminder edit
 * dialogs from it. Three permission flags are read once at first composition, then refreshed on
 * every resume and, except the exact-alarm flag, when the permission request returns. The content
 * composable gets setters instead of owning state, so it can open a dialog or store an action to
 * run once notifications are granted. Both dialog saves pass the shared launcher, the current flag
 * and a setter for that stored action to runWithNotificationPermission.
 */
package com.example.ui.components

import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.platform.LocalContext
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.LocalLifecycleOwner
import com.example.domain.model.CustomPushReminder
import com.example.domain.model.PrayerKey
import com.example.domain.model.PrayerReminderOffset
import com.example.domain.model.PrayerSchedule
import com.example.domain.model.ReminderKind
import com.example.domain.model.ReminderSettingsState
import com.example.domain.model.ScheduledReminderConfig
import com.example.domain.notifications.NoorNotificationHelper
import com.example.ui.theme.LocalNoorColors

/**
 * Bottom sheet for editing reminder settings, with its notification permission
 * checks and the reminder edit dialogs.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun RemindersBottomSheet(
    reminderSettings: ReminderSettingsState,
    cityNameArabic: String,
    schedule: PrayerSchedule? = null,
    onDismiss: () -> Unit,
    onSetCustomReminder: (ReminderKind, Boolean, Int, Int, String) -> Unit,
    onToggleAutoPrayer: (PrayerKey) -> Unit,
    onSelectPrayerOffset: (PrayerReminderOffset) -> Unit,
    onSendTestNotification: () -> Unit,
    onSaveCustomReminder: (CustomPushReminder) -> Unit = {},
    onLocationSelected: (String) -> Unit = {},
    onCustomMessageChanged: (String) -> Unit = {},
    onAutoReset: () -> Unit = {}
) {
    val colors = LocalNoorColors.current
    val context = LocalContext.current
    // Because remember has no keys, these helper checks run only on first composition; after that
    // the flags change only in the resume observer or the launcher callback.
    var notificationsAllowed by remember { mutableStateOf(NoorNotificationHelper.hasNotificationPermission(context)) }
    var headsUpAllowed by remember { mutableStateOf(NoorNotificationHelper.canShowHeadsUp(context)) }
    var exactAlarmsAlarm by remember { mutableStateOf(NoorNotificationHelper.canScheduleExactAlarms(context)) }

    // Re-check the permissions whenever the screen resumes, e.g. after returning from system settings.
    val lifecycleOwner = LocalLifecycleOwner.current
    // Keyed on lifecycleOwner, so a new owner disposes the old registration through onDispose
    // before a fresh observer is added.
    DisposableEffect(lifecycleOwner) {
        val observer = LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_RESUME) {
                // Read before notificationsAllowed is overwritten, so a false-to-true change can
                // be seen. If notifications were denied and are allowed in settings, the next
                // resume sees wasMissing and nowAllowed both true and calls onAutoReset. Later
                // resumes see wasMissing false and do not call it again.
                val wasMissing = !notificationsAllowed
                val nowAllowed = NoorNotificationHelper.hasNotificationPermission(context)
                if (wasMissing && nowAllowed) {
                    onAutoReset()
                }
                notificationsAllowed = nowAllowed
                headsUpAllowed = NoorNotificationHelper.canShowHeadsUp(context)
                exactAlarmsAlarm = NoorNotificationHelper.canScheduleExactAlarms(context)
            }
        }
        lifecycleOwner.lifecycle.addObserver(observer)
        onDispose {
            lifecycleOwner.lifecycle.removeObserver(observer)
        }
    }

    // Holds at most one action, so a new request replaces one that has not run yet.
    var pendingNotificationAction by remember { mutableStateOf<(() -> Unit)?>(null) }
    var scheduledEditorConfig by remember { mutableStateOf<ScheduledReminderConfig?>(null) }
    var showCustomEditor by remember { mutableStateOf(false) }
    var editingCustom by remember { mutableStateOf<CustomPushReminder?>(null) }

    val permissionLauncher = rememberLauncherForActivityResult(
        contract = ActivityResultContracts.RequestPermission()
    ) {
        // The callback ignores the contract's boolean result and asks the helper again, so the
        // flag always matches the same check used at startup.
        val enabled = NoorNotificationHelper.hasNotificationPermission(context)
        notificationsAllowed = enabled
        headsUpAllowed = NoorNotificationHelper.canShowHeadsUp(context)
        if (enabled) {
            // The stored action runs only when permission is now held.
            pendingNotificationAction?.invoke()
        }
        // Cleared on both grant and denial, so a denied request cannot leave an action that would
        // run after a later, unrelated grant.
        pendingNotificationAction = null
    }

    // Fixed order of the five prayers, remembered so the same list instance is passed on every
    // recomposition.
    val prayers = remember {
        listOf(
            PrayerKey.FAJR,
            PrayerKey.DHUHR,
            PrayerKey.ASR,
            PrayerKey.MAGHRIB,
            PrayerKey.ISHA
        )
    }

    ModalBottomSheet(
        onDismissRequest = onDismiss,
        containerColor = MaterialTheme.colorScheme.surface
    ) {
        RemindersBottomSheetContent(
            c = colors,
            reminderSettings = reminderSettings,
            notificationsAllowed = notificationsAllowed,
            permissionLauncher = permissionLauncher,
            exactAlarmsAlarm = exactAlarmsAlarm,
            context = context,
            cityNameArabic = cityNameArabic,
            prayers = prayers,
            schedule = schedule,
            onToggleAutoPrayer = onToggleAutoPrayer,
            setPendingNotAction = { pendingNotificationAction = it },
            onSelectPrayerOffset = onSelectPrayerOffset,
            onSetCustomReminder = onSetCustomReminder,
            setScheduledEditorConfig = { scheduledEditorConfig = it },
            setShowCustomEditor = { showCustomEditor = it },
            setEditingCustom = { editingCustom = it },
            onCustomMessageChanged = onCustomMessageChanged,
            onLocationSelected = onLocationSelected,
            headsUpAllowed = headsUpAllowed,
            onSendTestNotification = onSendTestNotification
        )
    }

    // The dialog is shown whenever a config is set, and the content opens it through
    // setScheduledEditorConfig.
    scheduledEditorConfig?.let { editorConfig ->
        BuiltInReminderEditDialog(
            editorConfig = editorConfig,
            schedule = schedule,
            onDismiss = { scheduledEditorConfig = null },
            onSave = remember(permissionLauncher, editorConfig, onSetCustomReminder) {
                { hour: Int, minute: Int, message: String ->
                    runWithNotificationPermission(
                        launcher = permissionLauncher,
                        notificationsAllowed = notificationsAllowed,
                        pendingAction = { pendingNotificationAction = it }
                    ) {
                        // The Boolean is always true here, so saving from this dialog always
                        // passes true with the chosen time and message.
                        onSetCustomReminder(
                            editorConfig.kind,
                            true,
                            hour,
                            minute,
                            message
                        )
                    }
                    // Closes the dialog right away, even when the save is deferred. The deferred
                    // lambda has already captured editorConfig, hour, minute and message, so
                    // closing loses nothing. notificationsAllowed is a delegated state, so the
                    // remembered lambda reads its current value even though it is not a key.
                    scheduledEditorConfig = null
                }
            }
        )
    }

    // showCustomEditor and editingCustom are set separately through the content's setters. Closing
    // sets only showCustomEditor, so editingCustom keeps its last value.
    if (showCustomEditor) {
        CustomPushReminderEditorDialog(
            reminder = editingCustom,
            onDismiss = { showCustomEditor = false },
            onSave = remember(permissionLauncher, onSaveCustomReminder) {
                { reminder: CustomPushReminder ->
                    runWithNotificationPermission(
                        launcher = permissionLauncher,
                        notificationsAllowed = notificationsAllowed,
                        pendingAction = { pendingNotificationAction = it }
                    ) {
                        onSaveCustomReminder(reminder)
                    }
                    // As with the built-in dialog, the editor closes whether the save ran now or
                    // was stored for after a grant.
                    showCustomEditor = false
                }
            }
        )
    }
}
