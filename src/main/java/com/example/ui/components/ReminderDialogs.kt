/*
 * Two reminder-editing dialogs are built here, and both keep their edits in local Compose state
 * and hand them back only through onSave when the confirm button is pressed. The built-in reminder
 * dialog can offer preset chips computed from the day's prayer schedule. Tapping a chip writes the
 * hour and minute into state and bumps a counter that rebuilds the time input, and picker edits
 * flow back into the same state through an effect. The custom push dialog reads its time straight
 * from a single picker state and builds a complete CustomPushReminder on save, filling in defaults
 * for blank text.
 */
package com.example.ui.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FilterChip
import androidx.compose.material3.FilterChipDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TimeInput
import androidx.compose.material3.rememberTimePickerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import com.example.domain.model.CustomPushReminder
import com.example.domain.model.PrayerKey
import com.example.domain.model.PrayerSchedule
import com.example.domain.model.PrayerTimeEntry
import com.example.domain.model.ReminderKind
import com.example.domain.model.ReminderTargetDestination
import com.example.domain.model.ScheduledReminderConfig
import com.example.ui.theme.LocalNoorColors
import com.example.ui.theme.NoorExtendedColors
import java.util.UUID

/**
 * Edits the time and optional message of a built-in reminder. The result is the last hour and
 * minute held in selectedHour and selectedMinute, whether they came from a preset chip or from the
 * picker, plus the trimmed message. Dismissing the dialog calls onDismiss and discards all edits.
 */
@OptIn(ExperimentalMaterial3Api::class, ExperimentalLayoutApi::class)
@Composable
fun BuiltInReminderEditDialog(
    config: ScheduledReminderConfig,
    schedule: PrayerSchedule?,
    onDismiss: () -> Unit,
    onSave: (hour: Int, minute: Int, customMessage: String) -> Unit
) {
    val noorColors = LocalNoorColors.current
    // These states are keyed on config, so passing a different config resets the hour, minute,
    // message and picker counter to that config's values.
    var selectedHour by remember(config) { mutableIntStateOf(config.hour24) }
    var selectedMinute by remember(config) { mutableIntStateOf(config.minute) }
    var customMessage by remember(config) { mutableStateOf(config.customMessage) }
    // Serves only as the key of the picker block below; each increment throws away the old picker
    // state and builds a new one.
    var pickerResetCount by remember(config) { mutableIntStateOf(0) }

    // Presets are recomputed only when the reminder kind or the schedule changes, not on every
    // recomposition.
    val quickSuggestions = remember(config.kind, schedule) {
        buildSunBasedQuickPresets(config.kind, schedule)
    }

    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            Button(
                onClick = {
                    onSave(selectedHour, selectedMinute, customMessage.trim())
                },
                colors = ButtonDefaults.buttonColors(
                    containerColor = noorColors.goldPrimary,
                    contentColor = MaterialTheme.colorScheme.onPrimary
                ),
                modifier = Modifier.testTag("confirm_time_picker")
            ) {
                Text("حفظ")
            }
        },
        dismissButton = {
            TextButton(onClick = onDismiss) {
                Text("إلغاء", color = noorColors.textSecondary)
            }
        },
        title = {
            Text(
                text = "تخصيص ${config.kind.titleArabic}",
                color = noorColors.textPrimary,
                style = MaterialTheme.typography.titleLarge
            )
        },
        text = {
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .heightIn(max = 460.dp)
                    .verticalScroll(rememberScrollState()),
                verticalArrangement = Arrangement.spacedBy(12.dp)
            ) {
                // The whole preset section is skipped when the list is empty: with a null
                // schedule, for kinds other than the two adhkar kinds, or when the needed prayer
                // entries are absent.
                if (quickSuggestions.isNotEmpty()) {
                    Text(
                        text = "ضبط سريع حسب مواقيت اليوم",
                        color = noorColors.goldPrimary,
                        style = MaterialTheme.typography.labelLarge
                    )
                    FlowRow(
                        horizontalArrangement = Arrangement.spacedBy(8.dp),
                        verticalArrangement = Arrangement.spacedBy(6.dp)
                    ) {
                        // A chip shows as selected only when both hour and minute match exactly,
                        // so editing the picker by even one minute deselects it. Setting the state
                        // alone would not move the picker, because rememberTimePickerState reads
                        // its initial values only once; incrementing the counter forces a fresh
                        // picker seeded with the preset time.
                        quickSuggestions.forEach { option ->
                            FilterChip(
                                selected = selectedHour == option.hour24 && selectedMinute == option.minute,
                                onClick = {
                                    selectedHour = option.hour24
                                    selectedMinute = option.minute
                                    pickerResetCount++
                                },
                                label = { Text(option.labelArabic) },
                                colors = FilterChipDefaults.filterChipColors(
                                    selectedContainerColor = noorColors.emeraldAccent.copy(alpha = 0.2f),
                                    selectedLabelColor = noorColors.emeraldAccent
                                )
                            )
                        }
                    }
                }

                // Re-create the picker whenever a quick preset is applied
                key(pickerResetCount) {
                    // This state is created when the block first enters the composition and again
                    // after each counter change, each time seeded from the current selection.
                    // is24Hour = false affects only how the time is entered; hour still reports 0
                    // to 23.
                    val timePickerState = rememberTimePickerState(
                        initialHour = selectedHour,
                        initialMinute = selectedMinute,
                        is24Hour = false
                    )
                    // Copies every picker change back into the shared selection that onSave and
                    // the chips read. On first launch it just writes back the same values the
                    // picker was seeded with.
                    LaunchedEffect(timePickerState.hour, timePickerState.minute) {
                        selectedHour = timePickerState.hour
                        selectedMinute = timePickerState.minute
                    }
                    TimeInput(state = timePickerState)
                }

                // The message is saved trimmed, so a message of only spaces is saved as empty.
                OutlinedTextField(
                    value = customMessage,
                    onValueChange = {
                        if (it.length <= 240) {
                            // An edit that would go past 240 characters is dropped whole rather
                            // than cut, so an over-long paste leaves the previous text unchanged.
                            customMessage = it
                        }
                    },
                    modifier = Modifier
                        .fillMaxWidth()
                        .testTag("builtin_reminder_custom_message_input"),
                    label = { Text("رسالة مخصصة") },
                    placeholder = { Text("اتركها فارغة لاستخدام الرسالة الافتراضية") },
                    singleLine = false,
                    maxLines = 3
                )
            }
        },
        containerColor = MaterialTheme.colorScheme.surface
    )
}

/**
 * Morning adhkar offer Fajr + 15 and Sunrise + 15 minutes, and evening adhkar offer Asr + 15 and
 * Maghrib − 20 minutes, in that order. Each preset is added only if its prayer entry exists, so
 * the list can hold zero, one or two items.
 */
private fun buildSunBasedQuickPresets(
    kind: ReminderKind,
    schedule: PrayerSchedule?
): List<QuickSunPreset> {
    if (schedule == null) return emptyList()
    val entries = schedule.entries

    return when (kind) {
        ReminderKind.MORNING_ADHKAR -> buildList {
            shiftTime(entries, PrayerKey.FAJR, plusMinutes = 15)?.let { value ->
                add(QuickSunPreset("بعد الفجر بـ ١٥ د", value.first, value.second))
            }
            shiftTime(entries, PrayerKey.SUNRISE, plusMinutes = 15)?.let { value ->
                add(QuickSunPreset("بعد الشروق بـ ١٥ د", value.first, value.second))
            }
        }

        ReminderKind.EVENING_ADHKAR -> buildList {
            shiftTime(entries, PrayerKey.ASR, plusMinutes = 15)?.let { value ->
                add(QuickSunPreset("بعد العصر بـ ١٥ د", value.first, value.second))
            }
            shiftTime(entries, PrayerKey.MAGHRIB, plusMinutes = -20)?.let { value ->
                add(QuickSunPreset("قبل المغرب بـ ٢٠ د", value.first, value.second))
            }
        }

        else -> emptyList()
    }
}

/**
 * Returns the time of the first entry with the given key, moved by plusMinutes and wrapped onto a
 * 24-hour clock as an (hour, minute) pair, or null when no entry has that key. The date change is
 * dropped, so only the clock time is kept.
 */
private fun shiftTime(
    entries: List<PrayerTimeEntry>,
    key: PrayerKey,
    plusMinutes: Int
): Pair<Int, Int>? {
    val source = entries.firstOrNull { it.key == key } ?: return null
    val totalMinutes = source.hour24 * 60 + source.minute + plusMinutes
    // Wrap around midnight in both directions
    val normalized = ((totalMinutes % 1440) + 1440) % 1440
    val hour = normalized / 60
    val minute = normalized % 60
    return hour to minute
}

/**
 * Adds a new custom push reminder when reminder is null and edits the given one otherwise. On save
 * it builds the full object from the text fields, the picker and the chosen route.
 */
@OptIn(ExperimentalMaterial3Api::class, ExperimentalLayoutApi::class)
@Composable
fun CustomPushReminderEditorDialog(
    reminder: CustomPushReminder?,
    onDismiss: () -> Unit,
    onSave: (CustomPushReminder) -> Unit
) {
    val noorColors = LocalNoorColors.current
    // Title, body and route are keyed on reminder, so switching to another reminder reloads them.
    var title by remember(reminder) { mutableStateOf(reminder?.titleArabic ?: "") }
    var body by remember(reminder) { mutableStateOf(reminder?.bodyArabic ?: "") }
    var targetRoute by remember(reminder) {
        // New reminders start pointing at the DHIKR destination's route.
        mutableStateOf(reminder?.targetRoute ?: ReminderTargetDestination.DHIKR.route)
    }
    // A new reminder starts at 09:00. The hour read on save is in 24-hour form even though the
    // input uses AM/PM.
    val timePickerState = rememberTimePickerState(
        initialHour = reminder?.hour24 ?: 9,
        initialMinute = reminder?.minute ?: 0,
        is24Hour = false
    )

    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            Button(
                onClick = {
                    val finalReminder = CustomPushReminder(
                        id = reminder?.id ?: UUID.randomUUID().toString(),
                        titleArabic = title.trim().ifEmpty { "تذكير نُور الأَبَد" },
                        bodyArabic = body.trim().ifEmpty { "ألا بذكر الله تطمئن القلوب." },
                        hour24 = timePickerState.hour,
                        minute = timePickerState.minute,
                        enabled = reminder?.enabled ?: true,
                        targetRoute = targetRoute
                    )
                    onSave(finalReminder)
                },
                colors = ButtonDefaults.buttonColors(
                    containerColor = noorColors.goldPrimary,
                    contentColor = MaterialTheme.colorScheme.onPrimary
                ),
                modifier = Modifier.testTag("confirm_custom_push_reminder")
            ) {
                Text("حفظ")
            }
        },
        dismissButton = {
            TextButton(onClick = onDismiss) {
                Text("إلغاء", color = noorColors.textSecondary)
            }
        },
        title = {
            Text(
                text = if (reminder == null) {
                    "إضافة إشعار دفع مخصص"
                } else {
                    "تعديل الإشعار المخصص"
                },
                color = noorColors.textPrimary,
                style = MaterialTheme.typography.titleLarge
            )
        },
        text = {
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .heightIn(max = 480.dp)
                    .verticalScroll(rememberScrollState()),
                verticalArrangement = Arrangement.spacedBy(10.dp)
            ) {
                OutlinedTextField(
                    value = title,
                    onValueChange = { if (it.length <= 80) title = it },
                    modifier = Modifier
                        .fillMaxWidth()
                        .testTag("custom_push_title_input"),
                    label = { Text("عنوان الإشعار") },
                    placeholder = { Text("تذكير نُور الأَبَد") },
                    singleLine = true
                )
                OutlinedTextField(
                    value = body,
                    onValueChange = { if (it.length <= 240) body = it },
                    modifier = Modifier
                        .fillMaxWidth()
                        .testTag("custom_push_body_input"),
                    label = { Text("نص الإشعار") },
                    placeholder = { Text("ألا بذكر الله تطمئن القلوب.") },
                    singleLine = false,
                    maxLines = 3
                )

                Spacer(Modifier.height(2.dp))
                Text(
                    text = "التوقيت اليومي الدقيق",
                    color = noorColors.goldPrimary,
                    style = MaterialTheme.typography.labelLarge
                )
                TimeInput(state = timePickerState)

                Text(
                    text = "الشاشة المفتوحة عند الضغط على الإشعار",
                    color = noorColors.textSecondary,
                    style = MaterialTheme.typography.labelLarge
                )
                // One chip is shown per ReminderTargetDestination entry, and selection is decided
                // by comparing route strings. If the stored route matches no entry, no chip is
                // highlighted, but that route is still saved unless a chip is tapped.
                FlowRow(horizontalArrangement = Arrangement.spacedBy(6.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
                    ReminderTargetDestination.entries.forEach { destination ->
                        FilterChip(
                            selected = targetRoute == destination.route,
                            onClick = { targetRoute = destination.route },
                            label = { Text(destination.labelArabic) },
                            colors = FilterChipDefaults.filterChipColors(
                                selectedContainerColor = noorColors.goldPrimary.copy(alpha = 0.2f),
                                selectedLabelColor = noorColors.goldPrimary
                            )
                        )
                    }
                }
            }
        },
        containerColor = MaterialTheme.colorScheme.surface
    )
}
