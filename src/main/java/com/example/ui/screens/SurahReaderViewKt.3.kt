/*
 * Builds the reader screen's settings panel as a stateless composable, except for the memorization
 * flag, which it flips directly through the shared MutableState the caller passes in. Every other
 * change leaves through a callback, so the caller owns font size, ambient sound, lighting mode,
 * sepia, the reciter dialog and reciter selection, and the panel only shows whatever values come
 * back on the next recomposition. The panel stacks two control rows and, when there are reciters,
 * a horizontal reciter strip. Each strip entry is drawn by reciterItemContent, which receives the
 * reciter, the current selection, the colors and onSelectReciter.
 */
package com.example.ui.screens

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Add
import androidx.compose.material.icons.rounded.RecordVoiceOver
import androidx.compose.material.icons.rounded.Remove
import androidx.compose.material.icons.rounded.Visibility
import androidx.compose.material.icons.rounded.VisibilityOff
import androidx.compose.material.icons.rounded.WbSunny
import androidx.compose.material3.FilterChip
import androidx.compose.material3.FilterChipDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.minimumInteractiveComponentSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import com.example.domain.model.Reciter
import com.example.ui.theme.NoorExtendedColors

// Animated content of the reader screen: the font size controls, the ambient sound and
// theme controls, the memorization and sepia filter chips, the reciter picker and the
// reciter list.
@Composable
private fun AnimatedVisibilityScope.SurahReaderAnimatedContent(
    availableReciters: List<Reciter>,
    selectedReciter: Reciter,
    colors: NoorExtendedColors,
    onSelectReciter: (String) -> Unit,
    onChangeFont: (Float) -> Unit,
    fontSize: Float,
    ambientSoundState: com.example.domain.engine.AmbientSoundState,
    onToggleAmbientSound: () -> Unit,
    lightingMode: com.example.ui.theme.NoorLightingMode,
    onToggleTheme: () -> Unit,
    memorizationTestState: MutableState<Boolean>,
    sepiaEnabled: Boolean,
    onToggleSepia: () -> Unit,
    onShowReciterDialog: () -> Unit
) {
    // The 8dp spacedBy puts an even gap between the two control rows and the reciter strip. When
    // the strip is skipped, no trailing gap is left behind.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 14.dp, vertical = 8.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp)
    ) {
        // Reading controls row: Font Size + Ambient Sound + Theme Toggle
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Font size controls
            Row(
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // onChangeFont receives a relative step, not a new size. For example, at size 18
                // the caller would need to apply -2 to reach 16, so any lower bound is the
                // caller's job. minimumInteractiveComponentSize enlarges the touch target to
                // Material's minimum even though the icon is small. The test tag lets UI tests
                // find this button.
                IconButton(
                    onClick = { onChangeFont(-2f) },
                    modifier = Modifier
                        .minimumInteractiveComponentSize()
                        .testTag("quran_font_decrease")
                ) {
                    // The button has no text, so this contentDescription is its only accessibility
                    // label. The tint uses textPrimary so the icons stand apart from the gold size
                    // label between them.
                    Icon(
                        imageVector = Icons.Rounded.Remove,
                        contentDescription = "تصغير الخط",
                        tint = colors.textPrimary
                    )
                }
                // toInt truncates toward zero, so a fractional size such as 17.9 is shown as 17.
                // Whole-number steps of 2 starting from a whole size always display exactly.
                Text(
                    text = "الخط ${fontSize.toInt()}",
                    color = colors.goldPrimary,
                    style = MaterialTheme.typography.labelMedium
                )
                // This button mirrors the decrease button with a +2 step. Together they change the
                // size in symmetric increments, and each button has its own test tag.
                IconButton(
                    onClick = { onChangeFont(2f) },
                    modifier = Modifier
                        .minimumInteractiveComponentSize()
                        .testTag("quran_font_increase")
                ) {
                    // As with the decrease button, this description is the button's spoken label
                    // because it shows no visible text.
                    Icon(
                        imageVector = Icons.Rounded.Add,
                        contentDescription = "تكبير الخط",
                        tint = colors.textPrimary
                    )
                }
            }

            // Ambient sound + Theme toggle
            Row(
                horizontalArrangement = Arrangement.spacedBy(6.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Ambient sound control
                com.example.ui.components.AmbientSoundControlPill(
                    state = ambientSoundState,
                    onToggle = onToggleAmbientSound,
                    isPreview = true
                )

                // Theme toggle
                com.example.ui.components.ThemeModeToggleChip(
                    lightingMode = lightingMode,
                    onToggle = onToggleTheme
                )
            }
        }

        // Reciter selection + Memorization + Sepia toggle
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Memorization Mode toggle
            FilterChip(
                selected = memorizationTestState.value,
                onClick = { memorizationTestState.value = !memorizationTestState.value },
                label = {
                    Text(
                        text = if (memorizationTestState.value) "إظهار الحفظ" else "اختبار الحفظ",
                        style = MaterialTheme.typography.labelSmall
                    )
                },
                leadingIcon = {
                    Icon(
                        imageVector = if (memorizationTestState.value) Icons.Rounded.VisibilityOff else Icons.Rounded.Visibility,
                        contentDescription = null,
                        modifier = Modifier.size(16.dp)
                    )
                },
                colors = FilterChipDefaults.filterChipColors(
                    selectedContainerColor = colors.goldPrimary.copy(alpha = 0.22f),
                    selectedLabelColor = colors.goldPrimary
                )
            )

            // Sepia Mode toggle
            FilterChip(
                selected = sepiaEnabled,
                onClick = onToggleSepia,
                label = {
                    Text(
                        text = "الوضع الدافئ",
                        style = MaterialTheme.typography.labelSmall
                    )
                },
                modifier = Modifier.testTag("quran_sepia_toggle"),
                leadingIcon = {
                    Icon(
                        imageVector = Icons.Rounded.WbSunny,
                        contentDescription = null,
                        modifier = Modifier.size(16.dp)
                    )
                },
                colors = FilterChipDefaults.filterChipColors(
                    selectedContainerColor = colors.goldPrimary.copy(alpha = 0.22f),
                    selectedLabelColor = colors.goldPrimary
                )
            )

            // Reciter picker button
            TextButton(
                onClick = onShowReciterDialog,
                modifier = Modifier.testTag("reciter_picker_button")
            ) {
                // The description is null because the reciter's name in the same button already
                // gives its meaning, so screen readers do not announce the icon twice.
                Icon(
                    imageVector = Icons.Rounded.RecordVoiceOver,
                    contentDescription = null,
                    modifier = Modifier.size(16.dp),
                    tint = colors.goldPrimary
                )
                // Adds a fixed 4dp gap between the icon and the name inside the button's own row
                // layout.
                Spacer(Modifier.width(4.dp))
                // removePrefix drops the leading title and its trailing space only when the name
                // starts with exactly that text. Any other name is shown unchanged. This shortens
                // the label so the button fits beside the two chips.
                Text(
                    text = selectedReciter.nameArabic.removePrefix("الشيخ "),
                    color = colors.goldPrimary,
                    style = MaterialTheme.typography.labelMedium
                )
            }
        }

        // Reciter selection list
        if (availableReciters.isNotEmpty()) {
            // The strip is composed only when availableReciters is non-empty, so an empty list
            // leaves no blank scroll area. LazyRow builds entries as they scroll into view rather
            // than all at once.
            LazyRow(
                horizontalArrangement = Arrangement.spacedBy(8.dp)
            ) {
                // Items are addressed by index within 0 until size, so the lookup cannot go out of
                // range. Keying by id lets each item keep its identity when the list is reordered,
                // but ids must be unique, because LazyRow throws when two items share a key.
                items(availableReciters.size, key = { availableReciters[it].id }) { recIndex ->
                    reciterItemContent(availableReciters[recIndex], selectedReciter, colors, onSelectReciter)
                }
            }
        }
    }
}
