/*
 * The portal destination. Until the entry gesture it shows a quiet splash with one enter button;
 * after it, a scrolling portal: a header with the lighting, ambient sound, reminders and settings
 * controls (the settings button carries a dot while an update is available), the next prayer, the
 * quick search, the row of intent cards, the resume-reading card and the daily stats. Every value
 * comes from the caller and every action goes back through a callback; only the search text is
 * held here.
 */
package com.example.ui.screens

import androidx.compose.animation.AnimatedContent
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Settings
import androidx.compose.material3.Badge
import androidx.compose.material3.BadgedBox
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.example.domain.engine.AmbientSoundState
import com.example.domain.model.DhikrPreset
import com.example.domain.model.PrayerSchedule
import com.example.domain.model.Surah
import com.example.ui.components.AmbientSoundControlPill
import com.example.ui.components.ArabicSectionHeader
import com.example.ui.components.PortalQuickSearchSection
import com.example.ui.components.RemindersBadgeButton
import com.example.ui.components.SanctuaryCard
import com.example.ui.components.ThemeModeToggleChip
import com.example.ui.icons.NoorIcons
import com.example.ui.theme.LocalNoorColors
import com.example.ui.theme.NoorExtendedColors
import com.example.ui.theme.NoorLightingMode
import com.example.ui.theme.amiriFontFamily

/** Parameters follow the positional order of the portal route's call. */
@Composable
fun SplashAndPortalScreen(
    showSplash: Boolean,
    onEnterPortal: () -> Unit,
    lightingMode: NoorLightingMode,
    onLightingModeAction: () -> Unit,
    ambientState: AmbientSoundState,
    onAmbientPrimaryAction: () -> Unit,
    onAmbientSecondaryAction: () -> Unit,
    schedule: PrayerSchedule,
    surahs: List<Surah>,
    lastReadSurahId: Int,
    lastReadAyahNumber: Int,
    bookmarkCount: Int,
    wirdTotalCount: Int,
    activeReminderCount: Int,
    onOpenReminders: () -> Unit,
    onSelectIntent: (SanctuaryIntentRoute) -> Unit,
    onResumeSurah: (Int) -> Unit,
    onOpenSettings: () -> Unit,
    dhikrCurrentCount: Int,
    dhikrTargetCount: Int,
    dhikrLifetimeCount: Int,
    wirdProgress: Int,
    khatmahJuzCount: Int,
    updateAvailable: Boolean,
    onOpenSurahAyah: (Int, Int) -> Unit,
    onOpenDhikrPreset: (DhikrPreset) -> Unit,
    onOpenKnowledgeSearch: (String) -> Unit,
) {
    // AnimatedContent switches between splash and portal with its default transition. showSplash
    // belongs to the caller, so onEnterPortal has a visible effect only once the caller sets it to
    // false.
    AnimatedContent(targetState = showSplash, label = "portal_splash") { splash ->
        if (splash) {
            PortalSplash(onEnterPortal)
        } else {
            // The colours are read inside the portal branch and handed to the helper composables,
            // so they do not each look them up.
            val colors = LocalNoorColors.current
            // rememberSaveable keeps the search text across configuration changes while the portal
            // branch is composed.
            var query by rememberSaveable { mutableStateOf("") }
            // This is the full SanctuaryIntentRoute enum in declaration order, built once; that
            // order is the order of the cards in the row.
            val intents = remember { SanctuaryIntentRoute.entries.toList() }
            // The renderer is rebuilt only when khatmahJuzCount, the colours or the onSelectIntent
            // instance change, so a new lambda from the caller on every call also rebuilds it.
            val intentItem = remember(khatmahJuzCount, colors, onSelectIntent) {
                SplashPortalIntentItem(intents, khatmahJuzCount, colors, onSelectIntent)
            }
            // statusBarsPadding keeps the first item below the status bar, and the centred
            // alignment centres the width-capped columns.
            LazyColumn(
                modifier = Modifier.fillMaxSize().statusBarsPadding().testTag("portal_list"),
                horizontalAlignment = Alignment.CenterHorizontally,
                verticalArrangement = Arrangement.spacedBy(14.dp)
            ) {
                item {
                    // The 760 dp cap comes before the padding, so the header content gets at most
                    // 720 dp on wide screens.
                    Column(
                        modifier = Modifier.widthIn(max = 760.dp).fillMaxWidth().padding(horizontal = 20.dp, vertical = 12.dp),
                        verticalArrangement = Arrangement.spacedBy(12.dp)
                    ) {
                        ArabicSectionHeader(
                            title = "البوابة",
                            subtitle = "${schedule.hijriDateArabic} • ${schedule.city.nameArabic}"
                        ) {
                            // BadgedBox always wraps the button; the badge lambda emits a Badge
                            // only while updateAvailable is true and nothing otherwise.
                            BadgedBox(badge = { if (updateAvailable) Badge(Modifier.testTag("portal_update_badge")) }) {
                                IconButton(onClick = onOpenSettings, modifier = Modifier.testTag("portal_open_settings")) {
                                    Icon(Icons.Rounded.Settings, contentDescription = "الإعدادات", tint = colors.goldPrimary)
                                }
                            }
                        }
                        Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.CenterVertically) {
                            ThemeModeToggleChip(lightingMode = lightingMode, onCycleMode = onLightingModeAction)
                            // The portal's primary and secondary ambient actions are wired to the
                            // pill's mute toggle and soundscape cycle.
                            AmbientSoundControlPill(
                                soundState = ambientState,
                                onToggleMute = onAmbientPrimaryAction,
                                onCycleSoundscape = onAmbientSecondaryAction,
                                compact = true
                            )
                            RemindersBadgeButton(count = activeReminderCount, onClick = onOpenReminders)
                        }
                        NextPrayerCard(schedule, colors)
                        // The search text is held here: each edit comes back through onQueryChange
                        // and the new text is passed in again. The names-of-Allah shortcut calls
                        // onSelectIntent with ASMA, the same route the intent card sends.
                        PortalQuickSearchSection(
                            query = query,
                            onQueryChange = { query = it },
                            surahs = surahs,
                            onOpenSurahAyah = onOpenSurahAyah,
                            onOpenDhikrPreset = onOpenDhikrPreset,
                            onOpenKnowledgeSearch = onOpenKnowledgeSearch,
                            onOpenAsmaAllah = { onSelectIntent(SanctuaryIntentRoute.ASMA) }
                        )
                    }
                }
                item {
                    // The row spans the full width with 20 dp content padding, so the first card
                    // lines up with the columns above while cards can still scroll to the screen
                    // edge.
                    LazyRow(
                        modifier = Modifier.fillMaxWidth().testTag("portal_intent_row"),
                        horizontalArrangement = Arrangement.spacedBy(10.dp),
                        contentPadding = androidx.compose.foundation.layout.PaddingValues(horizontal = 20.dp)
                    ) {
                        // Each card is keyed by its route, so route values must be distinct across
                        // the enum.
                        items(intents.size, key = { intents[it].route }) { index -> intentItem(this, index) }
                    }
                }
                item {
                    Column(
                        modifier = Modifier.widthIn(max = 760.dp).fillMaxWidth().padding(horizontal = 20.dp),
                        verticalArrangement = Arrangement.spacedBy(12.dp)
                    ) {
                        // surahName is null when no surah has lastReadSurahId, including when the
                        // list is empty. The card then shows the word سورة with the number, e.g.
                        // سورة 2 for id 2.
                        val surahName = surahs.firstOrNull { it.id == lastReadSurahId }?.nameArabic
                        // A tap passes only the surah id to onResumeSurah.
                        SanctuaryCard(
                            modifier = Modifier.fillMaxWidth().testTag("portal_resume_reading"),
                            onClick = { onResumeSurah(lastReadSurahId) }
                        ) {
                            Text("متابعة القراءة", color = colors.textSecondary, style = MaterialTheme.typography.labelMedium)
                            Text(
                                text = "${surahName ?: "سورة $lastReadSurahId"} • آية $lastReadAyahNumber",
                                color = colors.goldPrimary,
                                style = MaterialTheme.typography.titleLarge.copy(fontFamily = amiriFontFamily)
                            )
                            Text("الآيات المحفوظة: $bookmarkCount", color = colors.textSecondary, style = MaterialTheme.typography.bodySmall)
                        }
                        // Each stat takes weight(1f), so the three share the row equally whatever
                        // their text lengths.
                        Row(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                            // For example, current 33 and target 100 show 33/100, with the
                            // lifetime total in the hint.
                            PortalStat("الذكر", "$dhikrCurrentCount/$dhikrTargetCount", "المجموع $dhikrLifetimeCount", colors, Modifier.weight(1f))
                            PortalStat("الورد", "$wirdProgress/$wirdTotalCount", "اليوم", colors, Modifier.weight(1f))
                            // The total of thirty is a fixed string in Arabic-Indic digits, while
                            // the count uses Int's default digits, e.g. 7 shows as 7/٣٠.
                            PortalStat("الختمة", "$khatmahJuzCount/٣٠", "جزء", colors, Modifier.weight(1f))
                        }
                        // The 96 dp spacer leaves empty room after the stats at the end of the
                        // list.
                        Spacer(Modifier.height(96.dp))
                    }
                }
            }
        }
    }
}

/** Splash shown until the entry gesture. */
@Composable
private fun PortalSplash(onEnterPortal: () -> Unit) {
    val colors = LocalNoorColors.current
    Box(modifier = Modifier.fillMaxSize().testTag("portal_splash"), contentAlignment = Alignment.Center) {
        Column(horizontalAlignment = Alignment.CenterHorizontally, verticalArrangement = Arrangement.spacedBy(18.dp)) {
            // The icon is decorative, so it has no content description; the text below carries the
            // meaning.
            Icon(NoorIcons.portalMihrab, contentDescription = null, tint = colors.goldPrimary, modifier = Modifier.size(72.dp))
            Text(
                text = "بِسْمِ اللَّهِ الرَّحْمَٰنِ الرَّحِيمِ",
                color = colors.goldPrimary,
                textAlign = TextAlign.Center,
                style = MaterialTheme.typography.headlineSmall.copy(fontFamily = amiriFontFamily)
            )
            // The button only reports the gesture; the splash stays until the caller changes
            // showSplash.
            Button(onClick = onEnterPortal, modifier = Modifier.testTag("portal_enter")) {
                Text("الدخول إلى البوابة", fontWeight = FontWeight.Bold)
            }
        }
    }
}

/**
 * Shows the next prayer's name and time, then the countdown. A null nextPrayer shows a dash
 * instead.
 */
@Composable
private fun NextPrayerCard(schedule: PrayerSchedule, colors: NoorExtendedColors) {
    SanctuaryCard(modifier = Modifier.fillMaxWidth().testTag("portal_next_prayer")) {
        Text("الصلاة القادمة", color = colors.textSecondary, style = MaterialTheme.typography.labelMedium)
        val next = schedule.nextPrayer
        Text(
            text = if (next != null) "${next.key.nameArabic} • ${next.formattedTime}" else "—",
            color = colors.textPrimary,
            fontWeight = FontWeight.Bold,
            style = MaterialTheme.typography.titleMedium
        )
        // The countdown text comes from the schedule as it is, in the accent colour.
        Text(schedule.countdownText, color = colors.emeraldAccent, style = MaterialTheme.typography.bodyMedium)
    }
}

/**
 * Draws label, value and hint from top to bottom. The caller's modifier carries the row weight,
 * and the corners are 20 dp.
 */
@Composable
private fun PortalStat(label: String, value: String, hint: String, colors: NoorExtendedColors, modifier: Modifier) {
    SanctuaryCard(modifier = modifier, cornerRadius = 20.dp) {
        Text(label, color = colors.textSecondary, style = MaterialTheme.typography.labelMedium)
        Text(value, color = colors.goldPrimary, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleMedium)
        Text(hint, color = colors.textSecondary, style = MaterialTheme.typography.bodySmall)
    }
}

/** Body of one intent card: icon, title, subtitle and an optional progress label. */
@Composable
internal fun IntentPortalCard(
    intent: SanctuaryIntentRoute,
    secondaryLabel: String?,
    noorColors: NoorExtendedColors,
) {
    // The subtitle is capped at two lines, and a null secondaryLabel leaves out the third line
    // entirely.
    Column(modifier = Modifier.padding(12.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
        Icon(intent.icon, contentDescription = null, tint = noorColors.goldPrimary, modifier = Modifier.size(26.dp))
        Text(intent.titleArabic, color = noorColors.textPrimary, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleSmall)
        Text(intent.subtitleArabic, color = noorColors.textSecondary, style = MaterialTheme.typography.bodySmall, maxLines = 2)
        if (secondaryLabel != null) {
            Text(secondaryLabel, color = noorColors.emeraldAccent, style = MaterialTheme.typography.labelMedium)
        }
    }
}
