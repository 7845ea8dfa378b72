/*
 * Renders the scrollable body of the reminders bottom sheet and turns each tap into a call on
 * state or callbacks that the caller owns; the sheet keeps no state of its own. The caller passes
 * in the MutableState holders for notification permission, exact alarms, the pending action, the
 * time-picker target and the push-reminder editor, and the sheet only reads or writes them. Every
 * action that should produce a notification is routed through runWithNotificationPermission with
 * the launcher, the permission flag and pendingAction. Switching something off, changing offsets,
 * opening editors and deleting call their callbacks directly.
 */
package com.example.ui.components

import android.content.Context
import android.content.Intent
import android.os.Build
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.foundation.BorderStroke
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
import androidx.compose.material.icons.rounded.NotificationsActive
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FilterChip
import androidx.compose.material3.FilterChipDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.minimumInteractiveComponentSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.example.domain.model.CustomPushReminder
import com.example.domain.model.PrayerKey
import com.example.domain.model.PrayerReminderOffset
import com.example.domain.model.PrayerSchedule
import com.example.domain.model.ReminderSettingsState
import com.example.domain.model.ReminderTargetDestination
import com.example.domain.model.ScheduledReminderConfig
import com.example.domain.notifications.NoorNotificationHelper
import com.example.ui.theme.NoorExtendedColors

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
    onCustomReminderAction: (ScheduledReminderConfig, Boolean, Int, Int, Boolean) -> Unit,
    timePickerConfig: MutableState<ScheduledReminderConfig?>,
    editingReminder: MutableState<CustomPushReminder?>,
    editorVisible: MutableState<Boolean>,
    onPushAction: (CustomPushReminder) -> Unit,
    onPushDelete: (CustomPushReminder) -> Unit,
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
                            color = if (alarmAllowed) colors.emeraldSoft else colors.goldPrimary,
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
                                Intent(context, com.example.MainActivity::class.java)
                                    .addFlags(
                                        Intent.FLAG_ACTIVITY_SINGLE_TOP or
                                            Intent.FLAG_ACTIVITY_CLEAR_TOP
                                    )
                                    .putExtra(com.example.domain.notifications.NoorIntentExtras.EXTRA_ROUTE, "notification_center")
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
                highlighted = config.enabled
            ) {
                // The title, window label and window hint all come from the config's kind, so
                // cards differ only through kind and the config's own fields.
                Text(
                    text = config.kind.displayTitleAr,
                    color = colors.textPrimary,
                    style = MaterialTheme.typography.titleMedium
                )
                Text(
                    text = "يتم إرسالها كإشعار تشغيلي بشكل يومي في الفترة المحددة",
                    color = colors.textSecondary,
                    style = MaterialTheme.typography.bodySmall
                )
                // Unlike the prayer chips, this toggle goes through the permission helper in both
                // directions, including when it switches the reminder off.
                Spacer(modifier = Modifier.height(3.dp))
                // The action flips only the enabled flag and resends the current hour, minute and
                // window flag. Example: enabled=false at 06:30 with the window on calls
                // onCustomReminderAction(config, true, 6, 30, true).
                TextButton(
                    onClick = {
                        val action = {
                            onCustomReminderAction(
                                config,
                                !config.enabled,
                                config.hour,
                                config.minute,
                                config.windowEnabled
                            )
                        }
                        runWithNotificationPermission(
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
                        text = "وقت الإرسال اليومي المحدد: ${config.formattedTime}",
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

                Spacer(modifier = Modifier.height(8.dp))
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.SpaceBetween
                ) {
                    // weight(1f) keeps the switch at the trailing edge while long window labels
                    // wrap in the remaining width.
                    Text(
                        text = config.kind.windowLabelAr,
                        color = colors.textPrimary,
                        modifier = Modifier.weight(1f)
                    )
                    // The switch calls the callback directly, without the permission helper. It
                    // keeps enabled, hour and minute as they are and passes the new checked value
                    // as windowEnabled.
                    Switch(
                        checked = config.windowEnabled,
                        onCheckedChange = { onCustomReminderAction(config, config.enabled, config.hour, config.minute, it) },
                        modifier = Modifier.testTag("custom_reminder_window_toggle_${config.kind.id}")
                    )
                }
                // The hint is drawn below the switch row for every config, whether the window is
                // on or off.
                Text(
                    text = config.kind.windowHintAr,
                    color = colors.textSecondary,
                    style = MaterialTheme.typography.bodySmall
                )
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
                    highlighted = reminder.enabled
                ) {
                    Text(
                        text = reminder.displayTitle,
                        color = colors.textPrimary,
                        style = MaterialTheme.typography.titleMedium
                    )
                    Text(
                        text = "${reminder.formattedTime} • $targetLabel",
                        color = colors.textSecondary,
                        style = MaterialTheme.typography.bodySmall
                    )
                    Spacer(modifier = Modifier.height(3.dp))
                    Text(
                        text = reminder.text,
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
                            onClick = { onPushDelete(reminder) },
                            modifier = Modifier.testTag("delete_custom_push_reminder_${reminder.id}")
                        ) {
                            Text("حذف", color = colors.goldPrimary, maxLines = 1)
                        }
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
