/*
 * Draws one circular, clickable reminders pill whose fill, border, icon and label all depend on a
 * single flag computed from the count. Because every visual choice reads the same flag, the states
 * cannot drift apart. The count value itself appears only in the label text.
 */
package com.example.ui.components

import android.Manifest
import android.content.Context
import android.content.Intent
import android.os.Build
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.rounded.Send
import androidx.compose.material.icons.rounded.AddAlert
import androidx.compose.material.icons.rounded.AlarmOn
import androidx.compose.material.icons.rounded.Delete
import androidx.compose.material.icons.rounded.Edit
import androidx.compose.material.icons.rounded.NotificationsActive
import androidx.compose.material.icons.rounded.NotificationsNone
import androidx.compose.material.icons.rounded.Schedule
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FilterChip
import androidx.compose.material3.FilterChipDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Switch
import androidx.compose.material3.SwitchDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.minimumInteractiveComponentSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.compose.LocalLifecycleOwner
import com.example.domain.model.CustomPushReminder
import com.example.domain.model.PrayerKey
import com.example.domain.model.PrayerReminderOffset
import com.example.domain.model.PrayerSchedule
import com.example.domain.model.ReminderKind
import com.example.domain.model.ReminderSettingsState
import com.example.domain.model.ReminderTargetDestination
import com.example.domain.model.ScheduledReminderConfig
import com.example.domain.notifications.NoorNotificationHelper
import com.example.ui.theme.LocalNoorColors
import com.example.ui.theme.NoorExtendedColors
import java.util.Locale

// Tappable pill that shows the reminders state and count; highlighted in gold when count > 0.
@Composable
fun RemindersBadgeButton(
    count: Int,
    onClick: () -> Unit,
    modifier: Modifier = Modifier
) {
    // Colours come from the theme's composition local, so the badge follows whatever palette the
    // enclosing theme supplies.
    val colors = LocalNoorColors.current
    // Zero and negative counts both give the plain state: count 3 gives gold styling, while 0 or
    // -1 gives the glass surface and border.
    val hasReminders = count > 0
    // Modifier order matters here. The caller's modifier comes first, then the minimum touch size.
    // The circle clip comes before the click so the ripple stays inside the pill, and the test tag
    // lets UI tests find the button.
    Surface(
        modifier = modifier
            .minimumInteractiveComponentSize()
            .clip(CircleShape)
            .clickable(onClick = onClick)
            .testTag("open_reminders_button"),
        shape = CircleShape,
        color = if (hasReminders) colors.goldPrimary.copy(alpha = 0.16f) else colors.glassSurface,
        border = BorderStroke(1.dp, if (hasReminders) colors.goldPrimary.copy(alpha = 0.55f) else colors.glassBorder)
    ) {
        // Padding goes on the inner row, so the content size sets the pill's width.
        Row(
            modifier = Modifier.padding(horizontal = 12.dp, vertical = 9.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(6.dp)
        ) {
            // The active bell icon is tinted gold; the empty bell uses the primary text colour.
            Icon(
                imageVector = if (hasReminders) Icons.Rounded.NotificationsActive else Icons.Rounded.NotificationsNone,
                contentDescription = "التنبيهات والتذكيرات المجدولة",
                modifier = Modifier.size(18.dp),
                tint = if (hasReminders) colors.goldPrimary else colors.textPrimary
            )
            // With count 3 the label is the base text followed by "(3)"; with no reminders the
            // number is left out.
            Text(
                text = if (hasReminders) "التنبيهات ($count)" else "التنبيهات",
                color = if (hasReminders) colors.goldPrimary else colors.textPrimary,
                style = MaterialTheme.typography.labelLarge
            )
        }
    }
}

/*
 * Shows reminder settings in a modal bottom sheet and opens the built-in and custom reminder edit
 * dialogs from it. Three permission flags are read once at first composition, then refreshed on
 * every resume and, except the exact-alarm flag, when the permission request returns. The content
 * composable gets setters instead of owning state, so it can open a dialog or store an action to
 * run once notifications are granted. Both dialog saves pass the shared launcher, the current flag
 * and a setter for that stored action to runWithNotificationPermission.
 */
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
    onToggleCustomReminder: (String) -> Unit = {},
    onDeleteCustomReminder: (String) -> Unit = {},
    onFireCustomReminderNow: (CustomPushReminder) -> Unit = {},
    onLocationSelected: (String) -> Unit = {},
    onCustomMessageChanged: (String) -> Unit = {},
    onAutoReset: () -> Unit = {}
) {
    val colors = LocalNoorColors.current
    val context = LocalContext.current
    // Because remember has no keys, these helper checks run only on first composition; after that
    // the flags change only in the resume observer or the launcher callback.
    val notificationsAllowedState = remember { mutableStateOf(NoorNotificationHelper.hasNotificationPermission(context)) }
    var notificationsAllowed by notificationsAllowedState
    val headsUpAllowedState = remember { mutableStateOf(NoorNotificationHelper.canShowHeadsUp(context)) }
    var headsUpAllowed by headsUpAllowedState
    val exactAlarmsState = remember { mutableStateOf(NoorNotificationHelper.canScheduleExactAlarms(context)) }
    var exactAlarmsAllowed by exactAlarmsState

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
                exactAlarmsAllowed = NoorNotificationHelper.canScheduleExactAlarms(context)
            }
        }
        lifecycleOwner.lifecycle.addObserver(observer)
        onDispose {
            lifecycleOwner.lifecycle.removeObserver(observer)
        }
    }

    // Holds at most one action, so a new request replaces one that has not run yet.
    val pendingActionState = remember { mutableStateOf<(() -> Unit)?>(null) }
    var pendingNotificationAction by pendingActionState
    val scheduledEditorState = remember { mutableStateOf<ScheduledReminderConfig?>(null) }
    var scheduledEditorConfig by scheduledEditorState
    val showCustomEditorState = remember { mutableStateOf(false) }
    var showCustomEditor by showCustomEditorState
    val editingCustomState = remember { mutableStateOf<CustomPushReminder?>(null) }
    var editingCustom by editingCustomState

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
            colors = colors,
            settings = reminderSettings,
            permissionGranted = notificationsAllowedState,
            notificationLauncher = permissionLauncher,
            exactAlarmsAllowed = exactAlarmsState,
            context = context,
            cityName = cityNameArabic,
            prayerKeys = prayers,
            schedule = schedule,
            onPrayerToggle = onToggleAutoPrayer,
            pendingAction = pendingActionState,
            onOffsetSelected = onSelectPrayerOffset,
            onCustomReminderAction = onSetCustomReminder,
            timePickerConfig = scheduledEditorState,
            editingReminder = editingCustomState,
            editorVisible = showCustomEditorState,
            onPushAction = onFireCustomReminderNow,
            onPushDelete = onDeleteCustomReminder,
            onPushToggle = onToggleCustomReminder,
            hintDismissed = headsUpAllowedState,
            onTestNotification = onSendTestNotification
        )
    }

    // The dialog is shown whenever a config is set, and the content opens it through
    // setScheduledEditorConfig.
    scheduledEditorConfig?.let { editorConfig ->
        BuiltInReminderEditDialog(
            config = editorConfig,
            schedule = schedule,
            onDismiss = { scheduledEditorConfig = null },
            onSave = remember(permissionLauncher, editorConfig, onSetCustomReminder) {
                { hour: Int, minute: Int, message: String ->
                    runWithNotificationPermission(
                        launcher = permissionLauncher,
                        permissionGranted = notificationsAllowedState,
                        pendingAction = pendingActionState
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
                        permissionGranted = notificationsAllowedState,
                        pendingAction = pendingActionState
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

/*
 * Renders the scrollable body of the reminders bottom sheet and turns each tap into a call on
 * state or callbacks that the caller owns; the sheet keeps no state of its own. The caller passes
 * in the MutableState holders for notification permission, exact alarms, the pending action, the
 * time-picker target and the push-reminder editor, and the sheet only reads or writes them. Every
 * action that should produce a notification is routed through runWithNotificationPermission with
 * the launcher, the permission flag and pendingAction. Switching something off, changing offsets,
 * opening editors and deleting call their callbacks directly.
 */
// Content of the reminders bottom sheet: permission notices, prayer alerts,
// daily reminders, custom push reminders and the action buttons.
@OptIn(ExperimentalLayoutApi::class, ExperimentalMaterial3Api::class)
@Composable
internal fun ColumnScope.RemindersBottomSheetContent(
    colors: NoorExtendedColors,
    settings: ReminderSettingsState,
    permissionGranted: MutableState<Boolean>,
    notificationLauncher: ManagedActivityResultLauncher<String, Boolean>,
    exactAlarmsAllowed: MutableState<Boolean>,
    context: Context,
    cityName: String,
    prayerKeys: List<PrayerKey>,
    schedule: PrayerSchedule?,
    onPrayerToggle: (PrayerKey) -> Unit,
    pendingAction: MutableState<(() -> Unit)?>,
    onOffsetSelected: (PrayerReminderOffset) -> Unit,
    onCustomReminderAction: (ReminderKind, Boolean, Int, Int, String) -> Unit,
    timePickerConfig: MutableState<ScheduledReminderConfig?>,
    editingReminder: MutableState<CustomPushReminder?>,
    editorVisible: MutableState<Boolean>,
    onPushAction: (CustomPushReminder) -> Unit,
    onPushDelete: (String) -> Unit,
    onPushToggle: (String) -> Unit,
    hintDismissed: MutableState<Boolean>,
    onTestNotification: () -> Unit
) {
    // The height cap of 680.dp and verticalScroll work together: the column grows up to the cap,
    // and longer content scrolls instead of pushing the sheet past it. The cap must stay ahead of
    // verticalScroll in the chain so that it bounds the scroll viewport.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .heightIn(max = 680.dp)
            .verticalScroll(rememberScrollState())
            .padding(horizontal = 20.dp, vertical = 10.dp),
        verticalArrangement = Arrangement.spacedBy(14.dp)
    ) {
        // Header
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // weight(1f) lets the title column take the space left after the badge, so long titles
            // wrap instead of pushing the badge off the row.
            Column(modifier = Modifier.weight(1f)) {
                Text(
                    text = "التنبيهات والتذكيرات المحلية",
                    color = colors.textPrimary,
                    style = MaterialTheme.typography.headlineMedium
                )
                Text(
                    text = "مواقيت الصلاة وأذكار الصباح والمساء بتوقيتات دقيقة ورسائل مخصصة",
                    color = colors.textSecondary,
                    style = MaterialTheme.typography.bodySmall
                )
            }
            Spacer(Modifier.width(8.dp))
            // The badge shows settings.activeCount exactly as computed by the settings model,
            // followed by the word for "enabled".
            LuminousPillBadge(text = "${settings.activeCount} مفعّل")
        }

        // حالة الأذونات
        if (!permissionGranted.value && Build.VERSION.SDK_INT >= 33) {
            // Only shown while the permission flag is false on API 33 and above. Android 13 is
            // where POST_NOTIFICATIONS became a runtime permission, so older devices never see
            // this notice.
            Surface(
                shape = RoundedCornerShape(18.dp),
                color = colors.goldPrimary.copy(alpha = 0.14f),
                border = BorderStroke(1.dp, colors.goldPrimary.copy(alpha = 0.45f))
            ) {
                Row(
                    modifier = Modifier.fillMaxWidth().padding(14.dp),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Column(modifier = Modifier.weight(1f)) {
                        Text(
                            text = "إذن الإشعارات مطلوب",
                            color = colors.goldPrimary,
                            style = MaterialTheme.typography.titleMedium
                        )
                        Text(
                            text = "اسمح بالإشعارات لتصلك تذكيرات الصلاة والأذكار في موعدها.",
                            color = colors.textPrimary,
                            style = MaterialTheme.typography.bodyMedium
                        )
                    }
                    Spacer(Modifier.width(10.dp))
                    // The launcher gets the raw permission string, and its Boolean result goes to
                    // whoever registered it. This sheet only reads permissionGranted and never
                    // writes it.
                    Button(
                        onClick = { notificationLauncher.launch("android.permission.POST_NOTIFICATIONS") },
                        modifier = Modifier.minimumInteractiveComponentSize()
                            .testTag("grant_notification_permission_button"),
                        shape = CircleShape,
                        colors = ButtonDefaults.buttonColors(
                            containerColor = colors.goldPrimary,
                            contentColor = MaterialTheme.colorScheme.onPrimary
                        )
                    ) {
                        // A tap here asks for the permission directly and does not go through
                        // pendingAction, so no queued action is tied to this button.
                        Text("السماح")
                    }
                }
            }
        }

        // On API 31 and above this card is always shown. Only its colours and status word switch
        // on exactAlarmsAllowed, and its body text is the same in both states. Android 12
        // introduced the exact-alarm permission, which is why older devices skip the card.
        if (Build.VERSION.SDK_INT >= 31) {
            // Reading the state once into a local keeps the container colour, border and title all
            // tied to the same snapshot of the flag within one composition.
            val alarmAllowed = exactAlarmsAllowed.value
            Surface(
                shape = RoundedCornerShape(18.dp),
                color = if (alarmAllowed) {
                    colors.emeraldSoftContainer.copy(alpha = 0.48f)
                } else {
                    colors.goldPrimary.copy(alpha = 0.12f)
                },
                border = BorderStroke(
                    width = 0.9.dp,
                    color = if (alarmAllowed) colors.emeraldAccent.copy(alpha = 0.42f) else colors.goldPrimary.copy(alpha = 0.45f)
                )
            ) {
                Row(
                    modifier = Modifier.fillMaxWidth().padding(14.dp),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Column(modifier = Modifier.weight(1f)) {
                        Text(
                            text = "حالة التنبيهات الدقيقة: ${if (alarmAllowed) "مفعلة" else "تحتاج إعداد"}",
                            color = if (alarmAllowed) colors.emeraldAccent else colors.goldPrimary,
                            style = MaterialTheme.typography.titleMedium
                        )
                        Text(
                            text = "إشعارات النظام مسموحة، ويتم تحسين الجدولة تلقائياً حسب توفر صلاحية المنبهات الدقيقة.",
                            color = colors.textPrimary,
                            style = MaterialTheme.typography.bodyMedium
                        )
                    }
                    // FLAG_ACTIVITY_SINGLE_TOP together with CLEAR_TOP brings an existing
                    // MainActivity to the front and clears activities above it. The intent,
                    // carrying the route extra, is then delivered to that instance instead of
                    // stacking a new copy.
                    Spacer(Modifier.width(10.dp))
                    // السهم يذهب إلى مركز الأذونات لا إلى الإعدادات مباشرة.
                    OutlinedButton(
                        onClick = {
                            context.startActivity(
                                Intent().setClassName(context, "com.example.MainActivity")
                                    .addFlags(
                                        Intent.FLAG_ACTIVITY_SINGLE_TOP or
                                            Intent.FLAG_ACTIVITY_CLEAR_TOP
                                    )
                                    .putExtra("extra_target_route", "notification_center")
                            )
                        },
                        modifier = Modifier.minimumInteractiveComponentSize(),
                        shape = CircleShape
                    ) {
                        // maxLines with Ellipsis keeps the long label from growing the button
                        // vertically in the narrow space left by the weighted text column.
                        Text("افتح مستشار مركز الأذونات", maxLines = 1, overflow = TextOverflow.Ellipsis)
                    }
                }
            }
            ExactAlarmStatusRow(colors, exactAlarmsAllowed, context)
        }

        // أوقات الصلاة التلقائية
        SanctuaryCard(modifier = Modifier.fillMaxWidth()) {
            // cityName is placed into the heading as given. An empty name leaves empty
            // parentheses.
            Text(
                text = "تنبيهات الصلوات الخمس ($cityName)",
                color = colors.textPrimary,
                style = MaterialTheme.typography.titleLarge
            )
            Spacer(Modifier.height(4.dp))
            Text(
                text = "تُجدول تلقائياً حسب مواقيت مدينتك وطريقة الحساب مع إعادة الجدولة يومياً",
                color = colors.textSecondary,
                style = MaterialTheme.typography.bodySmall
            )
            Spacer(Modifier.height(10.dp))
            // FlowRow wraps chips onto new lines when the prayer names with times do not fit one
            // row, with 8.dp between chips and 6.dp between lines.
            FlowRow(
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalArrangement = Arrangement.spacedBy(6.dp)
            ) {
                // Chips follow the order of prayerKeys, not the order of schedule entries. A key
                // that is missing from settings shows as unselected.
                prayerKeys.forEach { key ->
                    val isSelected = settings.enabledAutoPrayers.contains(key)
                    // The time is looked up by matching key in the schedule entries, taking the
                    // first match. A null schedule or an absent entry yields null, and the chip
                    // then shows the name alone.
                    val prayerTime = schedule?.entries
                        ?.find { it.key == key }
                        ?.formattedTime
                    // Example: a key whose nameArabic is "الفجر" with formattedTime "04:51" gives
                    // the label "الفجر • 04:51". With no schedule, the label is just "الفجر".
                    val labelText = if (prayerTime != null) {
                        "${key.nameArabic} • $prayerTime"
                    } else {
                        key.nameArabic
                    }
                    FilterChip(
                        selected = isSelected,
                        onClick = {
                            if (isSelected) {
                                // Turning off an already selected prayer calls the toggle
                                // directly, because removing an alert needs no notification
                                // permission.
                                onPrayerToggle(key)
                            } else {
                                // Turning a prayer on is handed to the permission helper together
                                // with pendingAction, so the helper, not this chip, decides when
                                // the toggle runs.
                                runWithNotificationPermission(
                                    launcher = notificationLauncher,
                                    permissionGranted = permissionGranted,
                                    pendingAction = pendingAction
                                ) {
                                    onPrayerToggle(key)
                                }
                            }
                        },
                        label = { Text(labelText, style = MaterialTheme.typography.labelLarge) },
                        modifier = Modifier.testTag("auto_prayer_chip_${key.name}"),
                        colors = FilterChipDefaults.filterChipColors(
                            selectedContainerColor = colors.emeraldAccent.copy(alpha = 0.2f),
                            selectedLabelColor = colors.emeraldAccent
                        )
                    )
                }
            }
            // The offset section applies to every selected prayer at once, because only one
            // settings.prayerOffset value exists.
            Spacer(modifier = Modifier.height(12.dp))
            Text(
                text = "توقيت التنبيه قبل الأذان",
                color = colors.textSecondary,
                style = MaterialTheme.typography.labelLarge
            )
            Spacer(modifier = Modifier.height(6.dp))
            FlowRow(
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalArrangement = Arrangement.spacedBy(6.dp)
            ) {
                // One chip is drawn per enum constant, in declaration order. Exactly one chip is
                // selected when prayerOffset equals a constant. Tapping the selected chip calls
                // onOffsetSelected again with the same value.
                PrayerReminderOffset.entries.forEach { offset ->
                    val isSelected = settings.prayerOffset == offset
                    FilterChip(
                        selected = isSelected,
                        onClick = { onOffsetSelected(offset) },
                        label = { Text(offset.labelArabic, style = MaterialTheme.typography.labelMedium) },
                        modifier = Modifier.testTag("prayer_offset_${offset.name}"),
                        colors = FilterChipDefaults.filterChipColors(
                            selectedContainerColor = colors.goldPrimary.copy(alpha = 0.2f),
                            selectedLabelColor = colors.goldPrimary
                        )
                    )
                }
            }
        }

        // الأذكار والتنبيهات اليومية
        Text(
            text = "أذكار الصباح والمساء والتنبيهات اليومية",
            color = colors.textPrimary,
            style = MaterialTheme.typography.titleLarge
        )

        // customConfigs() is called on each recomposition, and one card is drawn per returned
        // config. The test tags use kind.id, so two configs of the same kind would produce
        // duplicate tags.
        settings.customConfigs().forEach { config ->
            SanctuaryCard(
                modifier = Modifier.fillMaxWidth().testTag("custom_reminder_card_${config.kind.id}"),
                selected = config.enabled
            ) {
                // The title comes from the config's kind, so cards differ only through kind and
                // the config's own fields.
                Text(
                    text = config.kind.titleArabic,
                    color = colors.textPrimary,
                    style = MaterialTheme.typography.titleMedium
                )
                Text(
                    text = "يتم إرسالها كإشعار تشغيلي بشكل يومي في الفترة المحددة",
                    color = colors.textSecondary,
                    style = MaterialTheme.typography.bodySmall
                )
                // Like the prayer chips, switching on goes through the permission helper, while
                // switching the reminder off runs the action directly.
                Spacer(modifier = Modifier.height(3.dp))
                // The action flips only the enabled flag and resends the current hour, minute and
                // message. Example: enabled=false at 06:30 calls
                // onCustomReminderAction(kind, true, 6, 30, message).
                TextButton(
                    onClick = {
                        val action = {
                            onCustomReminderAction(
                                config.kind,
                                !config.enabled,
                                config.hour24,
                                config.minute,
                                config.customMessage
                            )
                        }
                        if (config.enabled) action() else runWithNotificationPermission(
                            launcher = notificationLauncher,
                            permissionGranted = permissionGranted,
                            pendingAction = pendingAction,
                            action = action
                        )
                    },
                    modifier = Modifier.testTag("custom_reminder_toggle_button_${config.kind.id}")
                ) {
                    // The label and colour read config.enabled from this composition, so they
                    // change only after the caller supplies an updated config.
                    Text(
                        text = if (config.enabled) "تعطيل الإشعار اليومي الآن" else "تفعيل الإشعار اليومي الآن",
                        color = if (config.enabled) colors.goldPrimary else colors.emeraldAccent
                    )
                }

                Spacer(modifier = Modifier.height(4.dp))
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.SpaceBetween
                ) {
                    Text(
                        text = "وقت الإرسال اليومي المحدد: ${formatTime12hArabic(config.hour24, config.minute)}",
                        color = colors.textSecondary,
                        style = MaterialTheme.typography.bodySmall,
                        modifier = Modifier.weight(1f)
                    )
                    // A tap only stores this config in timePickerConfig. The sheet shows no picker
                    // itself, and showing one rests with whoever observes that state.
                    TextButton(
                        onClick = { timePickerConfig.value = config },
                        modifier = Modifier.testTag("custom_reminder_time_button_${config.kind.id}")
                    ) {
                        Text("تغيير الوقت", color = colors.goldPrimary)
                    }
                }

            }
        }

        // تذكيرات مخصصة
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Title and add button share one SpaceBetween row, so the button stays at the trailing
            // edge.
            Text("إشعارات دفع مخصصة", color = colors.textPrimary, style = MaterialTheme.typography.titleLarge)
            // editingReminder is cleared before editorVisible is set, both in the same click.
            // Whatever reads them therefore sees a null reminder for a new entry, not the last one
            // edited.
            OutlinedButton(
                onClick = {
                    editingReminder.value = null
                    editorVisible.value = true
                },
                modifier = Modifier.minimumInteractiveComponentSize()
                    .testTag("add_custom_push_reminder_button"),
                shape = CircleShape,
                border = BorderStroke(1.dp, colors.emeraldAccent.copy(alpha = 0.6f))
            ) {
                Icon(Icons.Rounded.AddAlert, null, modifier = Modifier.size(17.dp), tint = colors.emeraldAccent)
                Spacer(Modifier.width(6.dp))
                Text("إضافة إشعار", color = colors.emeraldAccent)
            }
        }

        // With an empty list a single explanatory card replaces the list, and no per-reminder test
        // tags exist.
        if (settings.customPushReminders.isEmpty()) {
            SanctuaryCard(modifier = Modifier.fillMaxWidth()) {
                Text(
                    text = "أضف تنبيهاً يومياً برسالتك الخاصة (مثل: صلاة الضحى، قراءة سورة الملك، أو الاستغفار قبل الفجر) مع اختيار الشاشة التي يفتحها الإشعار.",
                    color = colors.textSecondary,
                    style = MaterialTheme.typography.bodySmall
                )
            }
        } else {
            // Cards follow list order, and their test tags carry reminder.id, so ids must be
            // unique for the tags to tell cards apart.
            settings.customPushReminders.forEach { reminder ->
                val targetLabel = ReminderTargetDestination.fromRoute(reminder.targetRoute).labelArabic
                SanctuaryCard(
                    modifier = Modifier.fillMaxWidth().testTag("custom_push_card_${reminder.id}"),
                    selected = reminder.enabled
                ) {
                    Text(
                        text = reminder.titleArabic,
                        color = colors.textPrimary,
                        style = MaterialTheme.typography.titleMedium
                    )
                    Text(
                        text = "${formatTime12hArabic(reminder.hour24, reminder.minute)} • $targetLabel",
                        color = colors.textSecondary,
                        style = MaterialTheme.typography.bodySmall
                    )
                    Spacer(modifier = Modifier.height(3.dp))
                    Text(
                        text = reminder.bodyArabic,
                        color = colors.textPrimary,
                        style = MaterialTheme.typography.bodyMedium
                    )
                    Spacer(modifier = Modifier.height(10.dp))
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        // Firing a reminder now goes through the permission helper, because it
                        // posts a notification.
                        TextButton(
                            onClick = {
                                val action = { onPushAction(reminder) }
                                runWithNotificationPermission(
                                    launcher = notificationLauncher,
                                    permissionGranted = permissionGranted,
                                    pendingAction = pendingAction,
                                    action = action
                                )
                            },
                            modifier = Modifier.testTag("trigger_custom_push_reminder_${reminder.id}")
                        ) {
                            Text("تشغيل الإشعار فوراً", color = colors.emeraldAccent, maxLines = 1)
                        }
                        // Editing reuses the same pair of states as the add button, but stores the
                        // reminder first so the editor opens on it.
                        TextButton(
                            onClick = {
                                editingReminder.value = reminder
                                editorVisible.value = true
                            },
                            modifier = Modifier.testTag("edit_custom_push_reminder_${reminder.id}")
                        ) {
                            Text("تحرير", color = colors.goldPrimary, maxLines = 1)
                        }
                        // Delete calls the callback at once, with no confirmation step in this
                        // sheet.
                        TextButton(
                            onClick = { onPushDelete(reminder.id) },
                            modifier = Modifier.testTag("delete_custom_push_reminder_${reminder.id}")
                        ) {
                            Text("حذف", color = colors.goldPrimary, maxLines = 1)
                        }
                        // Turning a reminder on needs the notification permission first; turning it
                        // off calls the toggle directly.
                        Switch(
                            checked = reminder.enabled,
                            onCheckedChange = {
                                if (!reminder.enabled) {
                                    runWithNotificationPermission(
                                        launcher = notificationLauncher,
                                        permissionGranted = permissionGranted,
                                        pendingAction = pendingAction
                                    ) { onPushToggle(reminder.id) }
                                } else {
                                    onPushToggle(reminder.id)
                                }
                            },
                            modifier = Modifier.testTag("toggle_custom_push_reminder_${reminder.id}")
                        )
                    }
                }
            }
        }

        // ملاحظة أن الظهور المنبثق قد يكون معطلاً من إعدادات النظام
        if (permissionGranted.value && !hintDismissed.value) {
            Surface(
                shape = RoundedCornerShape(16.dp),
                color = colors.goldPrimary.copy(alpha = 0.12f),
                border = BorderStroke(1.dp, colors.goldPrimary.copy(alpha = 0.4f))
            ) {
                Text(
                    text = "الإشعارات مسموحة، لكن ظهورها المنبثق قد يكون معطلاً من إعدادات النظام أو قناة التذكيرات.",
                    modifier = Modifier.padding(14.dp),
                    color = colors.textPrimary,
                    style = MaterialTheme.typography.bodyMedium
                )
            }
        }

        // أزرار الإجراءات
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.Top
        ) {
            // Both action buttons take weight(1f) and so split the row evenly. Their labels are
            // kept to one line with an ellipsis.
            OutlinedButton(
                onClick = {
                    runWithNotificationPermission(
                        launcher = notificationLauncher,
                        permissionGranted = permissionGranted,
                        pendingAction = pendingAction
                    ) {
                        onTestNotification()
                    }
                },
                modifier = Modifier
                    .weight(1f)
                    .minimumInteractiveComponentSize()
                    .testTag("test_notification_button"),
                shape = CircleShape,
                border = BorderStroke(1.dp, colors.goldPrimary.copy(alpha = 0.5f))
            ) {
                Icon(Icons.AutoMirrored.Rounded.Send, null, modifier = Modifier.size(16.dp), tint = colors.goldPrimary)
                Spacer(Modifier.width(6.dp))
                Text(
                    text = "تجربة إشعار الآن",
                    color = colors.goldPrimary,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                    style = MaterialTheme.typography.labelLarge
                )
            }

            // Opening the channel settings calls the helper directly with the sheet's context. It
            // does not check the permission, because it only opens system settings.
            OutlinedButton(
                onClick = {
                    NoorNotificationHelper.openReminderNotificationSettings(context)
                },
                modifier = Modifier
                    .weight(1f)
                    .minimumInteractiveComponentSize()
                    .testTag("notification_display_settings_button"),
                shape = CircleShape,
                border = BorderStroke(1.dp, colors.glassBorder)
            ) {
                Icon(Icons.Rounded.NotificationsActive, null, modifier = Modifier.size(16.dp), tint = colors.textSecondary)
                Spacer(Modifier.width(6.dp))
                Text(
                    text = "قنوات الإشعار",
                    color = colors.textPrimary,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                    style = MaterialTheme.typography.labelLarge
                )
            }
        }

        // The trailing 18.dp spacer, plus the column's 14.dp spacing, leaves room under the
        // buttons at the end of the scroll.
        Spacer(Modifier.height(18.dp))
    }

}

/*
 * Keeps three Compose boolean states in step with notification, heads-up and exact-alarm
 * permissions for the reminders sheet. A lifecycle observer re-reads all three flags on every
 * resume. It fires a success callback when exact alarms change from not allowed to allowed.
 * Actions that need notifications run at once when allowed; otherwise the action is parked in a
 * pending state, the permission dialog is launched, and the result handler runs it on grant and
 * then clears it.
 */
private fun getHasNotificationPermission(state: MutableState<Boolean>): Boolean {
    return state.value
}

private fun setHasNotificationPermission(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

private fun getCanShowHeadsUp(state: MutableState<Boolean>): Boolean {
    return state.value
}

private fun setCanShowHeadsUp(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

private fun getCanScheduleExactAlarms(state: MutableState<Boolean>): Boolean {
    return state.value
}

private fun setCanScheduleExactAlarms(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

// Registers a lifecycle observer that refreshes the permission flags and removes it on dispose.
private fun DisposableEffectScope.observePermissionsOnResume(
    owner: LifecycleOwner,
    context: Context,
    onScheduleExactAlarmSuccess: () -> Unit,
    hasNotifications: MutableState<Boolean>,
    canHeadsUp: MutableState<Boolean>,
    exactAlarmsEnabled: MutableState<Boolean>
): DisposableEffectResult {
    // Every lifecycle event is forwarded; only ON_RESUME does any work, and that check happens in
    // onPermissionsLifecycleEvent.
    val observer = LifecycleEventObserver { source, event ->
        onPermissionsLifecycleEvent(
            context,
            onScheduleExactAlarmSuccess,
            hasNotifications,
            canHeadsUp,
            exactAlarmsEnabled,
            source,
            event
        )
    }
    owner.lifecycle.addObserver(observer)
    // Removing the observer on dispose stops it from writing to these states after the effect
    // leaves composition or restarts with a new owner.
    return onDispose {
        owner.lifecycle.removeObserver(observer)
    }
}

private fun onPermissionsLifecycleEvent(
    context: Context,
    onScheduleExactAlarmSuccess: () -> Unit,
    hasNotifications: MutableState<Boolean>,
    canHeadsUp: MutableState<Boolean>,
    exactAlarmsEnabled: MutableState<Boolean>,
    observerOwner: LifecycleOwner,
    event: Lifecycle.Event
) {
    if (event == Lifecycle.Event.ON_RESUME) {
        // Refresh every permission flag whenever the user returns.
        setHasNotificationPermission(hasNotifications, NoorNotificationHelper.hasNotificationPermission(context))
        setCanShowHeadsUp(canHeadsUp, NoorNotificationHelper.canShowHeadsUp(context))

        // The fresh value is read before the stored flag is overwritten, so the old and new values
        // can be compared.
        val nowReady = NoorNotificationHelper.canScheduleExactAlarms(context)
        // Fires only on a false to true change: stored false with nowReady true calls the callback
        // once, while true with true, or false with false, does not.
        if (!getCanScheduleExactAlarms(exactAlarmsEnabled) && nowReady) {
            // User just granted: finish whatever they were initiating.
            onScheduleExactAlarmSuccess()
        }

        // This must follow the comparison; writing the flag first would make the stored value
        // equal nowReady and the callback could never fire.
        setCanScheduleExactAlarms(exactAlarmsEnabled, nowReady)
    }
}

private fun getPendingPermissionAction(state: MutableState<(() -> Unit)?>): (() -> Unit)? {
    return state.value
}

private fun getScheduledReminderConfig(state: MutableState<ScheduledReminderConfig>): ScheduledReminderConfig {
    return state.value
}

private fun getShowCustomReminderEditor(state: MutableState<Boolean>): Boolean {
    return state.value
}

private fun setShowCustomReminderEditor(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

private fun getEditingCustomReminder(state: MutableState<CustomPushReminder>): CustomPushReminder {
    return state.value
}

private fun onNotificationPermissionResult(
    context: Context,
    hasNotifications: MutableState<Boolean>,
    canHeadsUp: MutableState<Boolean>,
    pendingNotificationRetry: MutableState<(() -> Unit)?>,
    granted: Boolean
) {
    // The flag is written on denial too, so a refusal shows as false right away.
    setHasNotificationPermission(hasNotifications, granted)

    if (granted) {
        // Make sure the channel exists before the pending action runs.
        NoorNotificationHelper.ensureChannel(context)
        setCanShowHeadsUp(canHeadsUp, NoorNotificationHelper.canShowHeadsUp(context))
        // The parked action runs only on grant, after the channel and heads-up flag are updated.
        getPendingPermissionAction(pendingNotificationRetry)?.invoke()
    }

    // Cleared on both paths, so a denied action is dropped and cannot run after a later result.
    setPendingAction(pendingNotificationRetry, null)
}

/** Run [action] now if we have POST_NOTIFICATIONS, otherwise ask the user and retry on grant. */
private fun runWithNotificationPermission(
    launcher: ManagedActivityResultLauncher<String, Boolean>,
    permissionGranted: MutableState<Boolean>,
    pendingAction: MutableState<(() -> Unit)?>,
    action: () -> Unit
) {
    // Below API 33 (TIRAMISU), POST_NOTIFICATIONS is not a runtime permission, so the action runs
    // whatever the flag holds.
    if (getHasNotificationPermission(permissionGranted) || Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
        action()
    } else {
        // The action is stored before launching, so the result handler can find it; a second call
        // before the result replaces the earlier action.
        setPendingAction(pendingAction, action)
        launcher.launch(Manifest.permission.POST_NOTIFICATIONS)
    }
}

/*
 * Draws one reminder card inside a caller-supplied column: a text column with the reminder title,
 * an optional quoted message and a pill-shaped time button, set beside an enable switch. The card
 * keeps no state of its own. Tapping the time button writes the card's config into the caller's
 * editingConfig holder. Turning the switch on hands the launcher, permissionGranted and
 * pendingAction to runWithNotificationPermission. Every switch change reports through
 * onUpdateReminder with the config's kind, hour, minute and message unchanged, so only the enabled
 * flag differs from the current config.
 */
// Content of a single reminder card: title, optional custom message,
// the time button that opens the editor, and the enable switch.
@Composable
private fun ColumnScope.ReminderCardContent(
    config: ScheduledReminderConfig,
    colors: NoorExtendedColors,
    launcher: ManagedActivityResultLauncher<String, Boolean>,
    onUpdateReminder: (ReminderKind, Boolean, Int, Int, String) -> Unit,
    editingConfig: MutableState<ScheduledReminderConfig?>,
    permissionGranted: MutableState<Boolean>,
    pendingAction: MutableState<(() -> Unit)?>
) {
    // SpaceBetween keeps the text column at the start and the switch at the end of the full-width
    // row.
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Weight 1f gives the text column all width left after the switch is measured, so a long
        // title narrows the column instead of pushing the switch out of the row.
        Column(modifier = Modifier.weight(1f)) {
            Text(
                text = config.kind.titleArabic,
                fontWeight = FontWeight.Bold,
                style = MaterialTheme.typography.titleMedium,
                color = colors.textPrimary
            )
            // A blank message, including one made only of spaces, hides both the spacer and the
            // quoted line, so cards without a message stay compact.
            if (config.customMessage.isNotBlank()) {
                Spacer(Modifier.height(2.dp))
                // The message is wrapped in guillemets and capped at two lines with an ellipsis,
                // so a long custom message cannot keep growing the card's height.
                Text(
                    text = "«${config.customMessage}»",
                    style = MaterialTheme.typography.bodySmall,
                    color = colors.emeraldAccent,
                    maxLines = 2,
                    overflow = TextOverflow.Ellipsis
                )
            }
            Spacer(Modifier.height(6.dp))

            // Time button: opens the editor for this reminder
            Surface(
                modifier = Modifier
                    .minimumInteractiveComponentSize()
                    .clip(CircleShape)
                    .clickable { editingConfig.value = config }
                    .testTag("pick_time_${config.kind.id}"),
                shape = CircleShape,
                color = colors.goldPrimary.copy(alpha = 0.14f),
                border = BorderStroke(0.8.dp, colors.goldPrimary.copy(alpha = 0.45f))
            ) {
                // The padding sits inside the circular Surface, so the clickable, clipped area and
                // the border enclose both the icon and the label.
                Row(
                    modifier = Modifier.padding(horizontal = 12.dp, vertical = 6.dp),
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.spacedBy(6.dp)
                ) {
                    Icon(
                        imageVector = Icons.Rounded.Schedule,
                        contentDescription = "تعديل الوقت ونص الإشعار",
                        tint = colors.goldPrimary,
                        modifier = Modifier.size(16.dp)
                    )
                    // The label is rebuilt from config.hour24 and config.minute on each
                    // composition, so it shows whatever time the caller's latest config holds.
                    // Changing the time happens only after editingConfig is set.
                    Text(
                        text = formatTime12hArabic(config.hour24, config.minute) + " • تخصيص",
                        color = colors.goldPrimary,
                        fontWeight = FontWeight.Bold,
                        style = MaterialTheme.typography.labelLarge
                    )
                }
            }
        }

        // Enabling requires notification permission; disabling applies directly
        Switch(
            checked = config.enabled,
            onCheckedChange = { checked ->
                if (checked) {
                    // The enable update is passed as a lambda, so it runs only if
                    // runWithNotificationPermission invokes it. Because checked reads
                    // config.enabled, the switch stays off until the caller supplies a config with
                    // enabled set to true.
                    runWithNotificationPermission(launcher, permissionGranted, pendingAction) {
                        onUpdateReminder(config.kind, true, config.hour24, config.minute, config.customMessage)
                    }
                } else {
                    // Turning the switch off sends enabled false at once, with the same time and
                    // message and no permission step.
                    onUpdateReminder(config.kind, false, config.hour24, config.minute, config.customMessage)
                }
            },
            modifier = Modifier.testTag("switch_reminder_${config.kind.id}"),
            colors = SwitchDefaults.colors(
                checkedThumbColor = MaterialTheme.colorScheme.onPrimary,
                checkedTrackColor = colors.goldPrimary
            )
        )
    }
}

/*
 * Draws one row of a custom push-reminders list and turns its button and switch taps into caller
 * callbacks or writes to caller-owned `MutableState` holders. `ReminderItemContent` shows the
 * reminder's text and its time, which comes from `formatTime12hArabic`, then wires the edit,
 * delete and enable controls. Edit writes the reminder into the editing holder and then opens the
 * editor. Enabling a reminder is routed through `runWithNotificationPermission` with the
 * permission flag and pending-action holder, while deleting and disabling go straight to the
 * callbacks keyed by `reminder.id`. The small setter helpers each assign one holder's `value`, and
 * `saveScheduledConfig` forwards a scheduled config's kind with the enabled flag forced to `true`.
 */
/**
 * Runs in a `ColumnScope` receiver; the caller owns every state holder passed in, so this row only
 * writes to them and never keeps state of its own.
 */
@Composable
private fun ColumnScope.ReminderItemContent(
    reminder: CustomPushReminder,
    colors: NoorExtendedColors,
    opensAt: String,
    onDelete: (String) -> Unit,
    onToggle: (String) -> Unit,
    permissionLauncher: ManagedActivityResultLauncher<String, Boolean>,
    editingReminder: MutableState<CustomPushReminder?>,
    editorOpen: MutableState<Boolean>,
    permissionState: MutableState<Boolean>,
    pendingAction: MutableState<(() -> Unit)?>,
) {
    Row(
        modifier = Modifier.fillMaxWidth(),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.SpaceBetween,
    ) {
        // The weight lets the text column take the width left over after the fixed-size controls,
        // so long titles shrink the text instead of pushing the buttons off the row.
        Column(modifier = Modifier.weight(1f)) {
            Text(
                text = reminder.titleArabic,
                style = MaterialTheme.typography.titleMedium,
                color = colors.textPrimary,
                fontWeight = FontWeight.Bold,
            )
            // The body is cut to two lines with an ellipsis so that one long reminder cannot make
            // its row much taller than the others.
            Text(
                text = reminder.bodyArabic,
                style = MaterialTheme.typography.bodySmall,
                color = colors.textSecondary,
                maxLines = 2,
                overflow = TextOverflow.Ellipsis
            )
            Spacer(modifier = Modifier.height(6.dp))
            // `opensAt` is shown exactly as the caller formatted it; only the hour and minute are
            // formatted here.
            Text(
                text = "${formatTime12hArabic(reminder.hour24, reminder.minute)} • يفتح: $opensAt",
                style = MaterialTheme.typography.labelMedium,
                color = colors.goldPrimary
            )
        }
        Row(verticalAlignment = Alignment.CenterVertically) {
            // The editing reminder is set before the editor is opened, so both writes happen
            // within the same click.
            IconButton(
                onClick = {
                    setEditingReminder(editingReminder, reminder)
                    setShowCustomReminderEditor(editorOpen, true)
                },
                modifier = Modifier.minimumInteractiveComponentSize()
            ) {
                Icon(
                    Icons.Rounded.Edit,
                    contentDescription = "تعديل الإشعار المخصص",
                    tint = colors.goldPrimary
                )
            }
            IconButton(
                onClick = { onDelete(reminder.id) },
                modifier = Modifier.minimumInteractiveComponentSize()
            ) {
                Icon(
                    Icons.Rounded.Delete,
                    contentDescription = "حذف الإشعار المخصص",
                    tint = MaterialTheme.colorScheme.error
                )
            }
            // The new checked value is ignored; the previous `reminder.enabled` decides the path,
            // and `onToggle` receives only the id.
            Switch(
                checked = reminder.enabled,
                onCheckedChange = {
                    // Turning a reminder on needs the notification permission first
                    if (!reminder.enabled) {
                        // When enabling, the toggle is passed as a lambda together with the
                        // launcher, permission flag and pending-action holder instead of being
                        // called directly here.
                        runWithNotificationPermission(
                            permissionLauncher,
                            permissionState,
                            pendingAction,
                        ) { onToggle(reminder.id) }
                    } else {
                        onToggle(reminder.id)
                    }
                },
                colors = SwitchDefaults.colors(
                    checkedThumbColor = MaterialTheme.colorScheme.onSecondary,
                    checkedTrackColor = colors.emeraldAccent,
                ),
            )
        }
    }
}

/**
 * Expects `hour` in 0..23. The first period marker is used for hours 0–11 and the second for
 * 12–23.
 */
private fun formatTime12hArabic(hour: Int, minute: Int): String {
    val period = if (hour < 12) "ص" else "م"
    // Worked examples: hour 0 gives 12 with the first marker, hour 12 stays 12 with the second
    // marker, and hour 13 with minute 5 gives "01:05" with the second marker.
    val displayHour = when {
        hour == 0 -> 12
        hour > 12 -> hour - 12
        else -> hour
    }
    // `Locale.US` keeps the digits as ASCII 0–9, and `%02d` zero-pads both the hour and the minute
    // to two digits.
    return String.format(Locale.US, "%02d:%02d %s", displayHour, minute, period)
}

/**
 * Passing null clears the stored action.
 */
private fun setPendingAction(
    pendingAction: MutableState<(() -> Unit)?>,
    action: (() -> Unit)?,
) {
    pendingAction.value = action
}

/**
 * Passing null clears the selected config.
 */
private fun setSelectedConfig(
    target: MutableState<ScheduledReminderConfig?>,
    config: ScheduledReminderConfig?,
) {
    target.value = config
}

private fun setEditingReminder(
    target: MutableState<CustomPushReminder?>,
    reminder: CustomPushReminder?,
) {
    target.value = reminder
}

/**
 * The enabled argument is always `true`, so saving through this helper also switches the reminder
 * on, using the config's kind together with the given time and title.
 */
private fun saveScheduledConfig(
    onConfigChange: (ReminderKind, Boolean, Int, Int, String) -> Unit,
    config: ScheduledReminderConfig,
    hour: Int,
    minute: Int,
    titleArabic: String,
) {
    onConfigChange(config.kind, true, hour, minute, titleArabic)
}

/*
 * Shows whether exact alarms are granted and, when they are not, offers a button that passes the
 * context to NoorNotificationHelper.openExactAlarmSettings. Reading exactAlarmGranted.value during
 * composition makes Compose redraw the row whenever that state changes. This code only reads the
 * state and never writes it, so the switch to the granted look depends on other code setting it.
 */
// Lays out the exact-alarm status row: the icon, the title and body texts, and the button that
// opens alarm settings when the exact alarm permission is not yet granted.
@Composable
private fun ExactAlarmStatusRow(
    colors: NoorExtendedColors,
    exactAlarmGranted: MutableState<Boolean>,
    context: Context
) {
    // SpaceBetween pushes the button to the trailing edge. When the button is absent, the weighted
    // inner row fills the whole width.
    Row(
        modifier = Modifier.fillMaxWidth().padding(14.dp),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // weight(1f) gives the icon and texts whatever width the button leaves, so a long body
        // text wraps instead of pushing the button out of the row.
        Row(
            modifier = Modifier.weight(1f),
            horizontalArrangement = Arrangement.spacedBy(10.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The tint follows the same flag as the title: emeraldAccent when granted, goldPrimary
            // otherwise.
            Icon(
                imageVector = Icons.Rounded.AlarmOn,
                contentDescription = "دقة المنبّهات",
                modifier = Modifier.size(20.dp),
                tint = if (exactAlarmGranted.value) colors.emeraldAccent else colors.goldPrimary
            )
            Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
                Text(
                    text = if (exactAlarmGranted.value) "التوقيت الدقيق مفعّل ✓" else "فعّل التوقيت الدقيق للمواقيت",
                    color = if (exactAlarmGranted.value) colors.emeraldAccent else colors.textPrimary,
                    style = MaterialTheme.typography.titleSmall,
                    fontWeight = FontWeight.Bold
                )
                // Only the wording changes with the flag here, while the color always stays
                // textSecondary.
                Text(
                    text = if (exactAlarmGranted.value) "تصل تنبيهات الأذان والأذكار بالثانية حتى في وضع توفير الطاقة." else "امنح إذن المنبّهات الدقيقة لعدم تأخر تنبيهات الصلاة في وضع الخمول.",
                    color = colors.textSecondary,
                    style = MaterialTheme.typography.bodySmall
                )
            }
        }
        // The spacer and button are emitted only while the permission is missing, so the granted
        // state shows no action.
        if (!exactAlarmGranted.value) {
            Spacer(Modifier.width(8.dp))
            // minimumInteractiveComponentSize keeps the touch target at the Material minimum
            // despite the short label. The test tag lets UI tests locate this button.
            OutlinedButton(
                onClick = {
                    NoorNotificationHelper.openExactAlarmSettings(context)
                },
                modifier = Modifier.minimumInteractiveComponentSize().testTag("grant_exact_alarm_permission_button"),
                shape = CircleShape,
                content = { Text("منح الإذن", fontWeight = FontWeight.Bold) }
            )
        }
    }
}
