/*
 * The journal destination: a header with the ambient sound pill and two tabs. Tab 0 holds today's
 * wird habits with the active-days count, the reflection composer (title, text and mood) and the
 * journal timeline with delete. Tab 1 is the khatmah plan: target days, the thirty ajza to mark
 * done (the ajza linked to a surah can open it), the daily pages still required, and reset. All
 * data comes from the caller and every change goes back through its callbacks; only the tab and
 * the composer's draft are held here.
 */
package com.example.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.EditNote
import androidx.compose.material.icons.rounded.MenuBook
import androidx.compose.material3.Button
import androidx.compose.material3.Checkbox
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import com.example.data.local.CuratedIslamicRepository
import com.example.data.local.CuratedKhatmahCatalog
import com.example.data.local.JournalEntryEntity
import com.example.domain.engine.AmbientSoundState
import com.example.domain.model.ReflectionMood
import com.example.ui.components.AmbientSoundControlPill
import com.example.ui.components.SanctuaryCard
import com.example.ui.theme.LocalNoorColors

/**
 * Two pieces of local state drive the screen. selectedTab chooses which half of a single lazy list
 * is emitted, and JournalComposerCard keeps the unsaved draft. Everything else is read from
 * parameters on each composition, so checkboxes, plan chips and summaries change only when the
 * caller passes new values back after a callback. The private cards split up the tab content,
 * while CuratedIslamicRepository and CuratedKhatmahCatalog supply the fixed habit templates, ajza
 * and plan options.
 */
@Composable
fun JournalWirdScreen(
    completedWirdIds: Set<String>,
    activeWirdDaysCount: Int,
    journalEntries: List<JournalEntryEntity>,
    khatmahTargetDays: Int,
    completedKhatmahJuz: Set<Int>,
    ambientState: AmbientSoundState,
    onToggleWirdHabit: (String) -> Unit,
    onResetKhatmah: () -> Unit,
    onSaveJournalEntry: (String, String, ReflectionMood) -> Unit,
    onDeleteJournalEntry: (Long) -> Unit,
    onSetKhatmahTarget: (Int) -> Unit,
    onToggleKhatmahJuz: (Int) -> Unit,
    onToggleAmbientMute: () -> Unit,
    onOpenSurah: (Int) -> Unit,
    startPage: Int,
    onTabSelected: (Int) -> Unit,
) {
    // As in the other hubs: the saved tab starts at startPage, and a later startPage moves it.
    var selectedTab by rememberSaveable { mutableIntStateOf(startPage.coerceIn(0, 1)) }
    // Keyed on startPage, this runs when the screen enters composition and again whenever
    // startPage changes, and it sets the tab to the clamped value; for example, startPage 3 gives
    // tab 1 and -1 gives tab 0.
    LaunchedEffect(startPage) { selectedTab = startPage.coerceIn(0, 1) }
    // The list is built once with no keys. The order of the pairs is the tab index, so index 0 is
    // the journal-and-wird tab and 1 is the khatmah tab, which is what selectedTab is compared
    // against.
    val tabs = remember {
        listOf("اليوميات والورد" to Icons.Rounded.EditNote, "خطة الختمة" to Icons.Rounded.MenuBook)
    }

    Column(
        modifier = Modifier.fillMaxSize().statusBarsPadding(),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // The selection lambda sets the local tab before reporting it, so the switch shows at once
        // even if the caller ignores onTabSelected; journal_hub_tab is the tag prefix handed to
        // HubHeader.
        HubHeader("الأَثَر", "الورد اليومي، خواطر القلب، وخطة الختمة", tabs, selectedTab, {
            selectedTab = it
            onTabSelected(it)
        }, "journal_hub_tab") {
            AmbientSoundControlPill(soundState = ambientState, onToggleMute = onToggleAmbientMute, compact = true)
        }
        // weight(1f) gives the list all the height left under the header. TopCenter, together with
        // the list's 760dp width cap, keeps the list centred on wide screens. The 112dp bottom
        // padding lets the last item scroll up past that strip.
        Box(modifier = Modifier.weight(1f).fillMaxWidth(), contentAlignment = Alignment.TopCenter) {
            LazyColumn(
                modifier = Modifier.widthIn(max = 760.dp).fillMaxSize(),
                contentPadding = PaddingValues(start = 20.dp, top = 4.dp, end = 20.dp, bottom = 112.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp),
            ) {
                // Only the selected tab's items are emitted into the one LazyColumn, so switching
                // tabs replaces the list content rather than hiding part of it.
                if (selectedTab == 0) {
                    item { WirdHabitsCard(completedWirdIds, activeWirdDaysCount, onToggleWirdHabit) }
                    item { JournalComposerCard(onSaveJournalEntry) }
                    // The placeholder is an extra item. With an empty list the items call below
                    // adds nothing, so only this text follows the composer.
                    if (journalEntries.isEmpty()) {
                        item {
                            Text(
                                text = "لم تُكتب خواطر بعد.",
                                modifier = Modifier.fillMaxWidth().padding(vertical = 12.dp),
                                color = LocalNoorColors.current.textSecondary,
                            )
                        }
                    }
                    // Each row is keyed by entry id, so ids must be unique or LazyColumn throws on
                    // the repeated key. The adapter lambda turns the entity a row hands back into
                    // its id, because this screen's onDeleteJournalEntry takes a Long.
                    items(count = journalEntries.size, key = { journalEntries[it].id }) { index ->
                        JournalEntryItem(
                            journalEntries,
                            LocalNoorColors.current,
                            journalEntries,
                            onDeleteJournalEntry = { entity -> onDeleteJournalEntry(entity.id) },
                        ).invoke(this, index)
                    }
                } else {
                    // The plan card comes first, then one card per juz from the catalog. The cards
                    // are keyed by juz number, so those numbers must be unique.
                    item { KhatmahPlanCard(khatmahTargetDays, completedKhatmahJuz, onSetKhatmahTarget, onResetKhatmah) }
                    items(CuratedKhatmahCatalog.ajza, key = { it.number }) { juz ->
                        val done = juz.number in completedKhatmahJuz
                        // done is read from completedKhatmahJuz on every composition. Tapping the
                        // card and tapping its checkbox both call onToggleKhatmahJuz with the
                        // number, so the caller decides the new state and the card only shows it.
                        SanctuaryCard(
                            modifier = Modifier.fillMaxWidth().testTag("khatmah_juz_${juz.number}"),
                            onClick = { onToggleKhatmahJuz(juz.number) },
                            selected = done,
                            cornerRadius = 18.dp,
                        ) {
                            Row(verticalAlignment = Alignment.CenterVertically) {
                                Checkbox(checked = done, onCheckedChange = { onToggleKhatmahJuz(juz.number) })
                                Column(modifier = Modifier.weight(1f)) {
                                    Text("الجزء ${juz.number} • ${juz.titleArabic}", style = MaterialTheme.typography.titleSmall)
                                    Text(juz.startSurahArabic, style = MaterialTheme.typography.bodySmall)
                                }
                                // The open button appears only for ajza whose linkedSurahId is
                                // non-null. It passes that surah id, not the juz number, to
                                // onOpenSurah.
                                juz.linkedSurahId?.let { surahId ->
                                    TextButton(onClick = { onOpenSurah(surahId) }) { Text("افتح") }
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}

/** Today's wird habits, each ticked off through onToggleWirdHabit, and the active-days count. */
@Composable
private fun WirdHabitsCard(
    completedWirdIds: Set<String>,
    activeWirdDaysCount: Int,
    onToggleWirdHabit: (String) -> Unit,
) {
    val colors = LocalNoorColors.current
    // The habits come from the repository's fixed templates, not from the caller; completedWirdIds
    // only marks which of them are done.
    val habits = CuratedIslamicRepository.dailyWirdTemplates
    SanctuaryCard(modifier = Modifier.fillMaxWidth()) {
        Text("الورد اليومي", color = colors.goldPrimary, style = MaterialTheme.typography.titleMedium)
        // The count covers only templates whose id is in completedWirdIds, so ids with no template
        // are ignored; templates a, b and c with completed {a, x} show 1 of 3. activeWirdDaysCount
        // is printed as given.
        Text(
            text = "أنجزت اليوم ${habits.count { it.id in completedWirdIds }} من ${habits.size} • أيام الورد: $activeWirdDaysCount",
            color = colors.textSecondary,
            style = MaterialTheme.typography.bodySmall,
            modifier = Modifier.testTag("wird_summary"),
        )
        habits.forEach { habit ->
            Row(verticalAlignment = Alignment.CenterVertically) {
                // onCheckedChange ignores the new checked value and sends the habit id, leaving
                // the caller to flip membership. The tag carries the id, so each habit's checkbox
                // has its own tag.
                Checkbox(
                    checked = habit.id in completedWirdIds,
                    onCheckedChange = { onToggleWirdHabit(habit.id) },
                    modifier = Modifier.testTag("wird_habit_${habit.id}"),
                )
                Column {
                    Text(habit.titleArabic, color = colors.textPrimary, style = MaterialTheme.typography.bodyLarge)
                    Text(habit.subtitleArabic, color = colors.textSecondary, style = MaterialTheme.typography.bodySmall)
                }
            }
        }
    }
}

/** The reflection draft: title, text and mood, handed to onSaveJournalEntry and then cleared. */
@Composable
private fun JournalComposerCard(onSaveJournalEntry: (String, String, ReflectionMood) -> Unit) {
    val colors = LocalNoorColors.current
    // The draft is kept with rememberSaveable, so title, body and mood survive recreation such as
    // rotation until they are saved; mood starts at CONTEMPLATION.
    var title by rememberSaveable { mutableStateOf("") }
    var body by rememberSaveable { mutableStateOf("") }
    var mood by rememberSaveable { mutableStateOf(ReflectionMood.CONTEMPLATION) }
    SanctuaryCard(modifier = Modifier.fillMaxWidth()) {
        Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
            Text("خاطرة جديدة", color = colors.goldPrimary, style = MaterialTheme.typography.titleMedium)
            // A controlled field: each keystroke replaces title. singleLine holds the title to one
            // line, while the body field below starts at three lines.
            OutlinedTextField(
                value = title,
                onValueChange = { title = it },
                modifier = Modifier.fillMaxWidth().testTag("journal_title_field"),
                placeholder = { Text("العنوان (اختياري)") },
                singleLine = true,
            )
            OutlinedTextField(
                value = body,
                onValueChange = { body = it },
                modifier = Modifier.fillMaxWidth().testTag("journal_body_field"),
                placeholder = { Text("اكتب ما في قلبك...") },
                minLines = 3,
            )
            LazyRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // There is one chip per ReflectionMood entry, in declaration order. Only one chip
                // can be selected, because every chip compares against the single mood value and
                // tapping a chip sets that value.
                items(ReflectionMood.entries) { entry ->
                    FilterChip(
                        selected = mood == entry,
                        onClick = { mood = entry },
                        label = { Text(entry.labelArabic) },
                        modifier = Modifier.testTag("journal_mood_${entry.name}"),
                    )
                }
            }
            // Save passes the current values as they stand, with no check for empty text, so an
            // untouched draft sends two empty strings. Title and body are cleared afterwards but
            // mood is kept, so the next reflection starts with the last mood chosen.
            Button(
                onClick = {
                    onSaveJournalEntry(title, body, mood)
                    title = ""
                    body = ""
                },
                modifier = Modifier.fillMaxWidth().testTag("journal_save_button"),
            ) {
                Text("حفظ الخاطرة")
            }
        }
    }
}

/** The khatmah target-day options, the progress with the daily pages still required, and reset. */
@Composable
private fun KhatmahPlanCard(
    khatmahTargetDays: Int,
    completedKhatmahJuz: Set<Int>,
    onSetKhatmahTarget: (Int) -> Unit,
    onResetKhatmah: () -> Unit,
) {
    val colors = LocalNoorColors.current
    // Recomputed on each composition from the completed set and the target. The page figure comes
    // from the catalog and is shown unchanged in the summary.
    val dailyPages = CuratedKhatmahCatalog.calculateDailyPagesRequired(completedKhatmahJuz, khatmahTargetDays)
    SanctuaryCard(modifier = Modifier.fillMaxWidth()) {
        Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
            Text("خطة الختمة", color = colors.goldPrimary, style = MaterialTheme.typography.titleMedium)
            LazyRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // A chip is selected when its days equal khatmahTargetDays. Tapping only reports
                // option.days, so the selection moves once the caller passes back the new target.
                items(CuratedKhatmahCatalog.planOptions) { option ->
                    FilterChip(
                        selected = option.days == khatmahTargetDays,
                        onClick = { onSetKhatmahTarget(option.days) },
                        label = { Text(option.labelArabic) },
                        modifier = Modifier.testTag("khatmah_plan_${option.days}"),
                    )
                }
            }
            // If the target matches no plan option, no chip is selected and this description is
            // skipped.
            CuratedKhatmahCatalog.planOptions.firstOrNull { it.days == khatmahTargetDays }?.let {
                Text(it.descriptionArabic, color = colors.textSecondary, style = MaterialTheme.typography.bodySmall)
            }
            // Only juz numbers from 1 to 30 are counted, so stray values in the set do not raise
            // the progress; {1, 2, 31} shows 2 of 30.
            Text(
                text = "المنجز: ${completedKhatmahJuz.count { it in 1..30 }} من ٣٠ جزءاً • المطلوب يومياً: $dailyPages صفحة",
                color = colors.textPrimary,
                style = MaterialTheme.typography.bodyMedium,
                modifier = Modifier.testTag("khatmah_summary"),
            )
            // Reset goes straight to onResetKhatmah and clears nothing locally, so the juz list
            // and the summary change only when the caller's values do.
            OutlinedButton(onClick = onResetKhatmah, modifier = Modifier.testTag("khatmah_reset")) {
                Text("بدء ختمة جديدة")
            }
        }
    }
}
