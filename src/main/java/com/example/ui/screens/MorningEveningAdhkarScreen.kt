/*
 * Shows a dhikr counter for one category at a time. Five filter chips pick a DhikrCategory, whose
 * presets come from CuratedIslamicRepository, and the user counts recitations either one card at a
 * time or in a scrolling list. Counts live in one in-memory map keyed by preset id, which is
 * rebuilt whenever the category changes. Both modes write into that same map, so switching between
 * card and list mode keeps progress. The header derives a completed count and a progress bar from
 * the map, and AdhkarReadingCard draws one list entry while leaving all counting to its caller.
 */
package com.example.ui.screens

import androidx.activity.compose.BackHandler
import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.togetherWith
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.rounded.ArrowBack
import androidx.compose.material.icons.automirrored.rounded.MenuBook
import androidx.compose.material.icons.rounded.AutoAwesome
import androidx.compose.material.icons.rounded.Bedtime
import androidx.compose.material.icons.rounded.CheckCircle
import androidx.compose.material.icons.rounded.Mosque
import androidx.compose.material.icons.rounded.NavigateBefore
import androidx.compose.material.icons.rounded.NavigateNext
import androidx.compose.material.icons.rounded.NightsStay
import androidx.compose.material.icons.rounded.Refresh
import androidx.compose.material.icons.rounded.VolunteerActivism
import androidx.compose.material.icons.rounded.WbSunny
import androidx.compose.material3.Icon
import androidx.compose.material3.FilterChip
import androidx.compose.material3.FilterChipDefaults
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.minimumInteractiveComponentSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import androidx.compose.ui.platform.LocalHapticFeedback
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

import com.example.data.local.CuratedIslamicRepository
import com.example.domain.model.DhikrCategory
import com.example.domain.model.DhikrPreset
import com.example.ui.components.ArabicSectionHeader
import com.example.ui.components.LuminousPillBadge
import com.example.ui.components.NoorCircularProgressRing
import com.example.ui.components.SanctuaryCard
import com.example.ui.theme.amiriFontFamily
import com.example.ui.theme.LocalNoorColors

/**
 * Entry composable. With edgeToEdge true it adds status-bar padding and an in-list header row
 * holding the back button and title. With it false, that row is omitted and the list's top padding
 * shrinks to 4dp. initialCategory seeds the selected tab and later overrides it. onBack, when
 * given, serves both the system back gesture and the header button.
 */
@Composable
fun MorningEveningAdhkarScreen(
    edgeToEdge: Boolean = true,
    initialCategory: DhikrCategory? = null,
    onBack: (() -> Unit)? = null,
) {
    // Colors and haptics are read once here and captured by the click lambdas further down.
    val colors = LocalNoorColors.current
    val haptic = LocalHapticFeedback.current
    // The back handler is registered only when a callback exists, so with a null onBack the back
    // press goes to whatever other handler is active.
    if (onBack != null) {
        BackHandler(onBack = onBack)
    }
    // Saved across recreation, and falls back to MORNING when no initialCategory is given.
    var selectedCategory by rememberSaveable {
        mutableStateOf(initialCategory ?: DhikrCategory.MORNING)
    }
    // rememberSaveable reads initialCategory only once, so this effect re-applies it whenever the
    // caller passes a different non-null value. For example, arriving again with EVENING while
    // MORNING is shown switches the tab. A null value leaves the user's current tab alone.
    LaunchedEffect(initialCategory) {
        if (initialCategory != null) selectedCategory = initialCategory
    }
    // Defaults to the one-card deck. True shows a single card with the counting ring; false shows
    // every preset as an AdhkarReadingCard.
    var focusDeck by rememberSaveable { mutableStateOf(true) }
    // Keyed on selectedCategory, so a new category starts a fresh state at the first card instead
    // of carrying over an index from another list.
    var currentIndex by rememberSaveable(selectedCategory) { mutableIntStateOf(0) }
    // Holds counts per preset id for the current category only. It is keyed on selectedCategory
    // and held with remember rather than rememberSaveable, so switching tabs or recreating the
    // activity drops all counts.
    val completions = remember(selectedCategory) { mutableStateMapOf<String, Int>() }
    // Re-fetched only when the category changes. The list's order decides both card order and the
    // numbering shown in the badge.
    val presets = remember(selectedCategory) {
        CuratedIslamicRepository.dhikrPresetsForCategory(selectedCategory)
    }
    // Clamps the stored index into the current list so that indexing presets never goes out of
    // range. With 5 presets an index of 7 becomes 4. An empty list gives coerceIn(0, 0) = 0, which
    // the deck branch never indexes because it requires a non-empty list.
    val safeIndex = currentIndex.coerceIn(0, (presets.size - 1).coerceAtLeast(0))
    // A preset counts as done once its count reaches defaultTarget, and missing entries count as
    // 0. The keys (map size and sum of counts) change on every increment and on clear, which is
    // what makes this cached value recompute. For example, counts {a=3, b=1} with both targets 3
    // give 1.
    val completedTaskCount = remember(completions.size, presets, completions.values.sum()) {
        presets.count { preset -> (completions[preset.id] ?: 0) >= preset.defaultTarget }
    }
    // The outer column centers the list on wide screens, and the 720dp cap on the LazyColumn keeps
    // cards from stretching.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .then(if (edgeToEdge) Modifier.statusBarsPadding() else Modifier),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // Items appear in this order: an optional header row, the tabs and progress block, then
        // either one deck card or one card per preset, then a closing NoorSelahBridge item. The
        // 116dp of bottom padding leaves space below the last item.
        LazyColumn(
            modifier = Modifier
                .widthIn(max = 720.dp)
                .fillMaxSize(),
            contentPadding = PaddingValues(
                start = 20.dp,
                top = if (edgeToEdge) 16.dp else 4.dp,
                end = 20.dp,
                bottom = 116.dp,
            ),
            verticalArrangement = Arrangement.spacedBy(14.dp),
        ) {
        // The header row appears only in edge-to-edge mode, and the back button inside it also
        // needs onBack.
        if (edgeToEdge) {
            item {
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                ) {
                    // The back button is drawn only when there is a callback for it to call.
                    if (onBack != null) {
                        IconButton(
                            onClick = onBack,
                            modifier = Modifier
                                .minimumInteractiveComponentSize()
                                .testTag("adhkar_back_button"),
                        ) {
                            Icon(
                                imageVector = Icons.AutoMirrored.Rounded.ArrowBack,
                                contentDescription = "العودة",
                                tint = colors.goldPrimary,
                            )
                        }
                    }
                    // weight(1f) lets the title take the width left over after the optional back
                    // button.
                    Box(modifier = Modifier.weight(1f)) {
                        ArabicSectionHeader(
                            title = "الأَذْكَارُ وَالأَدْعِيَةُ الْمَأْثُورَةُ",
                            subtitle = "الصباح، المساء، الصلاة، النوم، والأدعية الجامعة في بطاقات تركيز أو قائمة",
                        )
                    }
                }
            }
        }
        // This item holds the tabs, title, tally, mode chips and progress bar, so they scroll away
        // together with the cards.
        item {
            // Each tab pairs a category with its test tag and icon, and the list is built once and
            // reused across recompositions.
            val categoryTabs = remember {
                listOf(
                    Triple(DhikrCategory.MORNING, "morning_adhkar_tab", Icons.Rounded.WbSunny),
                    Triple(DhikrCategory.EVENING, "evening_adhkar_tab", Icons.Rounded.NightsStay),
                    Triple(DhikrCategory.PRAYER, "prayer_adhkar_tab", Icons.Rounded.Mosque),
                    Triple(DhikrCategory.SLEEP, "sleep_adhkar_tab", Icons.Rounded.Bedtime),
                    Triple(DhikrCategory.DUA, "dua_adhkar_tab", Icons.Rounded.VolunteerActivism),
                )
            }
            Column(
                verticalArrangement = Arrangement.spacedBy(10.dp),
                horizontalAlignment = Alignment.Start,
            ) {
                LazyRow(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                ) {
                    // Keyed on the enum name, which stays the same across recompositions.
                    items(categoryTabs, key = { it.first.name }) { (category, tag, icon) ->
                        val selected = category == selectedCategory
                        // Selecting a tab also sets currentIndex to 0. The category change itself
                        // brings in new presets and a fresh, empty completions map. A selected
                        // chip swaps gold and background colors for its container, label and icon.
                        FilterChip(
                            selected = selected,
                            onClick = {
                                selectedCategory = category
                                currentIndex = 0
                            },
                            label = { Text(text = category.titleArabic) },
                            leadingIcon = {
                                Icon(
                                    imageVector = icon,
                                    contentDescription = null,
                                    modifier = Modifier.size(18.dp),
                                    tint = if (selected) colors.backgroundPrimary else colors.goldPrimary,
                                )
                            },
                            colors = FilterChipDefaults.filterChipColors(
                                selectedContainerColor = colors.goldPrimary,
                                selectedLabelColor = colors.backgroundPrimary,
                                selectedLeadingIconColor = colors.backgroundPrimary,
                                containerColor = colors.glassSurface,
                                labelColor = colors.textPrimary,
                                iconColor = colors.goldPrimary,
                            ),
                            border = BorderStroke(
                                1.dp,
                                if (selected) colors.goldPrimary else colors.subtleDivider,
                            ),
                            modifier = Modifier.testTag(tag),
                        )
                    }
                }
                // Title and tally sit on the start side, and the mode chips on the end side.
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Column(
                        verticalArrangement = Arrangement.Top,
                        horizontalAlignment = Alignment.Start,
                    ) {
                        Text(
                            text = selectedCategory.titleArabic,
                            style = MaterialTheme.typography.titleLarge,
                            color = colors.textPrimary,
                            fontWeight = FontWeight.Bold,
                            modifier = Modifier.testTag("adhkar_section_title"),
                        )
                        // The tally uses completedTaskCount, so a preset counts only once its full
                        // target is reached, not on each tap.
                        Text(
                            text = "أُنجز $completedTaskCount من ${presets.size} أذكار",
                            style = MaterialTheme.typography.bodySmall,
                            color = colors.emeraldAccent,
                        )
                    }
                    // The two chips act as a mutually exclusive toggle over focusDeck. Tapping the
                    // one already selected just sets the same value again.
                    Row(
                        horizontalArrangement = Arrangement.spacedBy(6.dp),
                        verticalAlignment = Alignment.Top,
                    ) {
                        FilterChip(
                            selected = focusDeck,
                            onClick = { focusDeck = true },
                            label = { Text("بطاقة واحدة") },
                            leadingIcon = { Icon(Icons.Rounded.AutoAwesome, contentDescription = null, modifier = Modifier.size(18.dp)) },
                            modifier = Modifier.testTag("adhkar_mode_focus"),
                        )
                        FilterChip(
                            selected = !focusDeck,
                            onClick = { focusDeck = false },
                            label = { Text("قائمة") },
                            leadingIcon = { Icon(Icons.AutoMirrored.Rounded.MenuBook, contentDescription = null, modifier = Modifier.size(18.dp)) },
                            modifier = Modifier.testTag("adhkar_mode_list"),
                        )
                    }
                }
                // Shows the fraction of presets fully done: 2 of 5 gives 0.4. An empty category
                // shows 0 instead of dividing by zero.
                LinearProgressIndicator(
                    progress = {
                        if (presets.isEmpty()) 0f else (completedTaskCount.toFloat() / presets.size).coerceIn(0f, 1f)
                    },
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(6.dp)
                        .clip(CircleShape),
                    color = colors.emeraldAccent,
                    trackColor = colors.subtleDivider,
                    strokeCap = StrokeCap.Round,
                )
            }
        }

        // Deck mode needs at least one preset. An empty category in deck mode falls into the else
        // branch, whose items call over an empty list renders no cards.
        if (focusDeck && presets.isNotEmpty()) {
            item {
                // True once every preset in the category has reached its target. It controls
                // whether the reset button below is shown.
                val allCompleted = completedTaskCount >= presets.size
                // Animates on the preset list and clamped index, so a card change fades the old card
                // out and the new one in. The content lambda reads its own list and index, so the
                // outgoing card keeps showing its own preset while it fades.
                AnimatedContent(
                    targetState = presets to safeIndex,
                    transitionSpec = { fadeIn() togetherWith fadeOut() },
                    label = "adhkar_deck_card",
                ) { (deckPresets, index) ->
                    val preset = deckPresets[index]
                    // Per-card values for the preset at index, recomputed from completions on each
                    // recomposition.
                    val count = completions[preset.id] ?: 0
                    val remaining = (preset.defaultTarget - count).coerceAtLeast(0)
                    // The target is floored at 1 so a zero target cannot divide by zero, and the
                    // result is clamped to 0..1. For example, 10 of 33 gives about 0.30.
                    val progress = (count.toFloat() / preset.defaultTarget.coerceAtLeast(1)).coerceIn(0f, 1f)
                    // The card is marked completed when nothing remains for its preset.
                    SanctuaryCard(
                        modifier = Modifier
                            .fillMaxWidth()
                            .testTag("adhkar_focus_deck_card"),
                        selected = remaining == 0,
                    ) {
                        Row(
                            modifier = Modifier.fillMaxWidth(),
                            horizontalArrangement = Arrangement.SpaceBetween,
                            verticalAlignment = Alignment.CenterVertically,
                        ) {
                            // The badge counts from 1, so index 0 of 5 reads as 1 of 5.
                            LuminousPillBadge(
                                text = "الذكر ${index + 1} من ${presets.size}",
                                icon = Icons.Rounded.AutoAwesome,
                            )
                            Row(verticalAlignment = Alignment.CenterVertically) {
                                // Moves back one card. Both the guard and enabled use safeIndex,
                                // so the index cannot go below 0 on the first card.
                                IconButton(
                                    onClick = {
                                        if (safeIndex > 0) {
                                            currentIndex = safeIndex - 1
                                        }
                                    },
                                    enabled = safeIndex > 0,
                                    modifier = Modifier.minimumInteractiveComponentSize(),
                                ) {
                                    Icon(
                                        imageVector = Icons.Rounded.NavigateNext,
                                        contentDescription = "الذكر السابق",
                                        tint = if (safeIndex > 0) colors.textPrimary else colors.textSecondary.copy(alpha = 0.35f),
                                    )
                                }
                                // Moves forward one card and stops at the last preset, checked
                                // against presets.lastIndex.
                                IconButton(
                                    onClick = {
                                        if (safeIndex < presets.lastIndex) {
                                            currentIndex = safeIndex + 1
                                        }
                                    },
                                    enabled = safeIndex < presets.lastIndex,
                                    modifier = Modifier.minimumInteractiveComponentSize(),
                                ) {
                                    Icon(
                                        imageVector = Icons.Rounded.NavigateBefore,
                                        contentDescription = "الذكر التالي",
                                        tint = if (safeIndex < presets.lastIndex) colors.textPrimary else colors.textSecondary.copy(alpha = 0.35f),
                                    )
                                }
                            }
                        }
                        Spacer(modifier = Modifier.height(14.dp))
                        Text(
                            text = preset.textArabic,
                            style = MaterialTheme.typography.headlineSmall.copy(
                                fontFamily = amiriFontFamily,
                            ),
                            color = colors.textPrimary,
                            textAlign = TextAlign.Center,
                            modifier = Modifier.fillMaxWidth(),
                        )
                        Spacer(modifier = Modifier.height(10.dp))
                        Text(
                            text = preset.virtueArabic,
                            style = MaterialTheme.typography.bodyMedium,
                            color = colors.textSecondary,
                            textAlign = TextAlign.Center,
                            modifier = Modifier.fillMaxWidth(),
                        )
                        Spacer(modifier = Modifier.height(6.dp))
                        Text(
                            text = "المصدر: ${preset.sourceArabic}",
                            style = MaterialTheme.typography.labelMedium,
                            color = colors.emeraldAccent,
                            textAlign = TextAlign.Center,
                            modifier = Modifier.fillMaxWidth(),
                        )
                        Spacer(modifier = Modifier.height(20.dp))
                        // Large tap-to-count ring
                        Box(
                            modifier = Modifier.fillMaxWidth(),
                            contentAlignment = Alignment.Center,
                        ) {
                            // A circular tap target that both shows the count and advances it. Its
                            // border switches to the accent color once the target is met.
                            Surface(
                                shape = CircleShape,
                                color = colors.glassSurface,
                                border = BorderStroke(
                                    1.dp,
                                    if (remaining == 0) colors.emeraldAccent else colors.goldPrimary.copy(alpha = 0.45f),
                                ),
                                modifier = Modifier
                                    .clip(CircleShape)
                                    .clickable {
                                        // Counts up by one but never beyond defaultTarget, so a
                                        // finished preset keeps its count at the target.
                                        val next = (count + 1).coerceAtMost(preset.defaultTarget)
                                        completions[preset.id] = next
                                        // Reaching the target fires a LongPress haptic and moves
                                        // the deck to the next preset, if there is one. With a
                                        // target of 3, the first two taps give the lighter haptic
                                        // and the third gives LongPress and advances. Tapping a
                                        // card that is already complete goes through this same
                                        // branch again.
                                        if (next >= preset.defaultTarget) {
                                            haptic.performHapticFeedback(HapticFeedbackType.LongPress)
                                            // On the last preset the index stays where it is,
                                            // leaving the completed card on screen.
                                            if (safeIndex < presets.lastIndex) currentIndex = safeIndex + 1
                                        } else {
                                            haptic.performHapticFeedback(HapticFeedbackType.TextHandleMove)
                                        }
                                    }
                                    .testTag("adhkar_focus_tap_button"),
                            ) {
                                // The ring fill follows progress. Until remaining reaches 0 the center shows
                                // the remaining count over the target; after that it shows a check
                                // icon and completion text.
                                NoorCircularProgressRing(
                                    progress = progress,
                                    ringSize = 112.dp,
                                    strokeWidth = 7.dp,
                                    progressStart = if (remaining == 0) colors.emeraldAccent else colors.goldPrimary,
                                    progressEnd = if (remaining == 0) colors.emeraldAccent else colors.goldPrimary,
                                ) {
                                    Column(horizontalAlignment = Alignment.CenterHorizontally) {
                                        if (remaining == 0) {
                                            Icon(
                                                imageVector = Icons.Rounded.CheckCircle,
                                                contentDescription = "اكتمل الذكر",
                                                tint = colors.emeraldAccent,
                                                modifier = Modifier.size(28.dp),
                                            )
                                            Text(
                                                text = "تم بحمد الله",
                                                style = MaterialTheme.typography.labelSmall,
                                                color = colors.emeraldAccent,
                                            )
                                        } else {
                                            Text(
                                                text = remaining.toString(),
                                                style = MaterialTheme.typography.headlineMedium,
                                                color = colors.goldPrimary,
                                                fontWeight = FontWeight.Bold,
                                            )
                                            Text(
                                                text = "من ${preset.defaultTarget}",
                                                style = MaterialTheme.typography.labelSmall,
                                                color = colors.textSecondary,
                                            )
                                        }
                                    }
                                }
                            }
                        }
                        // The reset button appears only once every preset in the category is
                        // complete.
                        AnimatedVisibility(visible = allCompleted) {
                            Column(
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .padding(top = 14.dp),
                                horizontalAlignment = Alignment.CenterHorizontally,
                            ) {
                                // Clears all counts for this category and returns to the first
                                // card. completedTaskCount drops to 0 because the map size and sum
                                // keys both change.
                                OutlinedButton(
                                    onClick = {
                                        completions.clear()
                                        currentIndex = 0
                                    },
                                    modifier = Modifier.minimumInteractiveComponentSize(),
                                    shape = CircleShape,
                                ) {
                                    Icon(
                                        imageVector = Icons.Rounded.Refresh,
                                        contentDescription = null,
                                        modifier = Modifier.size(16.dp),
                                    )
                                    Spacer(
                                        modifier = Modifier.width(8.dp),
                                    )
                                    Text(text = "إعادة الأذكار")
                                }
                            }
                        }
                    }
                }
            }
        } else {
            // List mode draws every preset, keyed by id, each reading its own count from the
            // shared map.
            items(presets, key = { it.id }) { preset ->
                AdhkarReadingCard(
                    preset = preset,
                    count = completions[preset.id] ?: 0,
                    onClick = {
                        val current = (completions[preset.id] ?: 0)
                        val target = preset.defaultTarget
                        if (current < target) {
                            // In list mode a count stops at its target. Below the target each tap
                            // adds one, and the tap that reaches it fires LongPress. Unlike the
                            // deck, nothing advances to another preset.
                            val next = current + 1
                            completions[preset.id] = next
                            if (next >= target) {
                                haptic.performHapticFeedback(HapticFeedbackType.LongPress)
                            }
                        } else {
                            // A tap on an already completed entry changes nothing and only gives
                            // the light haptic.
                            haptic.performHapticFeedback(HapticFeedbackType.TextHandleMove)
                        }
                    },
                )
            }
        }
        // This closing item appears after the presets in both modes, and even for an empty
        // category.
        item {
            Spacer(modifier = Modifier.height(20.dp))
            // Receives a fixed Arabic text and its English rendering as parameters.
            NoorSelahBridge(
                arabic = "سُبْحَانَكَ اللَّهُمَّ وَبِحَمْدِكَ، أَشْهَدُ أَنْ لَا إِلهَ إِلَّا أَنْتَ، أَسْتَغْفِرُكَ وَأَتُوبُ إِلَيْكَ",
                english = "Glory be to You our Lord and with Your praise. I bear witness that there is none worthy of worship but You. I seek Your forgiveness and turn to You in repentance.",
            )
        }
    }
    }
}

/**
 * A stateless list entry that shows the preset text, virtue, source and a count label, and
 * forwards taps to onClick. The caller owns the count and decides what a tap does.
 */
@Composable
private fun AdhkarReadingCard(
    preset: DhikrPreset,
    count: Int,
    onClick: () -> Unit,
) {
    val colors = LocalNoorColors.current
    val target = preset.defaultTarget
    // Uses >= so that a count above the target still shows as completed.
    val completed = count >= target
    SanctuaryCard(
        modifier = Modifier
            .fillMaxWidth()
            .testTag("reading_adhkar_${preset.id}"),
        onClick = onClick,
        selected = completed,
    ) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Before completion the label shows progress as count / target, for example (2 / 3).
            Text(
                text = if (completed) "اكتمل الذكر" else "اضغط للعد ($count / $target)",
                style = MaterialTheme.typography.labelMedium,
                color = if (completed) colors.emeraldAccent else colors.textSecondary,
            )
            // The pill is tinted at 14% alpha: accent color once completed, gold otherwise.
            Surface(
                shape = RoundedCornerShape(50),
                color = (if (completed) colors.emeraldAccent else colors.goldPrimary).copy(alpha = 0.14f),
            ) {
                // Shows the required number of repetitions and picks between two word forms
                // depending on whether the target is 1.
                Text(
                    text = "يُقرأ ${target} ${if (target == 1) "مرة" else "مرات"}",
                    style = MaterialTheme.typography.labelMedium,
                    color = if (completed) colors.emeraldAccent else colors.goldPrimary,
                    fontWeight = FontWeight.SemiBold,
                    modifier = Modifier.padding(horizontal = 11.dp, vertical = 6.dp),
                )
            }
        }
        Spacer(Modifier.height(10.dp))
        Text(
            text = preset.textArabic,
            style = MaterialTheme.typography.headlineSmall.copy(fontFamily = amiriFontFamily),
            color = colors.textPrimary,
            textAlign = TextAlign.Center,
            modifier = Modifier.fillMaxWidth(),
        )
        Spacer(Modifier.height(10.dp))
        // The virtue text keeps the default start alignment, while the dhikr text above it is
        // centered.
        Text(
            text = preset.virtueArabic,
            style = MaterialTheme.typography.bodyMedium,
            color = colors.textSecondary,
            modifier = Modifier.fillMaxWidth(),
        )
        Spacer(Modifier.height(8.dp))
        Text(
            text = "المصدر: ${preset.sourceArabic}",
            style = MaterialTheme.typography.labelMedium,
            color = colors.emeraldAccent,
        )
    }
}
