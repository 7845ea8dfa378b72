/*
 * Builds the reader screen's top bar entirely from values and state holders handed in by the
 * caller: a header with back navigation, the surah title lines and mode and tool buttons, a thin
 * reading progress bar, a status or bookmarks line, and an expandable tools panel. Nothing is
 * stored here. The MutableState holders for the jump dialog, immersive mode, tools expansion,
 * status message and bookmarks sheet belong to the caller and are only read or written through
 * small helper functions, so a tap here shows a dialog or sheet that is drawn elsewhere. Because
 * these states are read during composition, the bar recomposes whenever they change. All tools
 * inputs are forwarded unchanged to readerToolsPanel.
 */
package com.example.ui.screens

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.rounded.ArrowBack
import androidx.compose.material.icons.rounded.Bookmarks
import androidx.compose.material.icons.rounded.CheckCircle
import androidx.compose.material.icons.rounded.FindInPage
import androidx.compose.material.icons.rounded.Fullscreen
import androidx.compose.material.icons.rounded.MenuBook
import androidx.compose.material.icons.rounded.Tune
import androidx.compose.material.icons.rounded.ViewAgenda
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.minimumInteractiveComponentSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.example.domain.engine.AmbientSoundState
import com.example.domain.model.Reciter
import com.example.domain.model.Surah
import com.example.ui.theme.NoorExtendedColors
import com.example.ui.theme.NoorLightingMode
import com.example.ui.theme.amiriFontFamily

// Top bar content of the reader: header row with navigation and toggles,
// reading progress bar, status/bookmarks row and the collapsible tools panel.
@Composable
private fun readerTopBarContent(
    colors: NoorExtendedColors,
    progress: Float,
    onBack: () -> Unit,
    surah: Surah,
    juzNumber: Int,
    isMushafMode: Boolean,
    onToggleReaderMode: () -> Unit,
    jumpDialogState: MutableState<Boolean>,
    immersiveState: MutableState<Boolean>,
    toolsState: MutableState<Boolean>,
    currentAyahState: State<Int>,
    statusMessageState: MutableState<String?>,
    bookmarksSheetState: MutableState<Boolean>,
    bookmarks: Set<Int>,
    reciters: List<Reciter>,
    reciter: Reciter,
    onReciterSelected: (Reciter) -> Unit,
    onToolsValueChange: (Float) -> Unit,
    toolsValue: Float,
    ambientSound: AmbientSoundState,
    onAmbientClick: () -> Unit,
    lightingMode: NoorLightingMode,
    onLightingClick: () -> Unit,
    toolsPanelState: MutableState<Boolean>,
    toolsFlag: Boolean,
    onToolsActionA: () -> Unit,
    onToolsActionB: () -> Unit,
) {
    Column {
        // The header splits into a flexible title group on one side and a fixed cluster of buttons
        // on the other, with SpaceBetween pushing them to opposite ends.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 8.dp, vertical = 8.dp),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // weight(1f) gives the title group only the width the trailing buttons leave over, so
            // a long surah name shrinks and ellipsizes instead of pushing the buttons off screen.
            Row(
                modifier = Modifier.weight(1f),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // minimumInteractiveComponentSize keeps the touch target at the Material minimum
                // even though the icon itself is smaller; the test tag lets UI tests find the
                // button.
                IconButton(
                    onClick = onBack,
                    modifier = Modifier
                        .minimumInteractiveComponentSize()
                        .testTag("surah_back_button"),
                ) {
                    Icon(
                        imageVector = Icons.AutoMirrored.Rounded.ArrowBack,
                        contentDescription = "العودة لقائمة السور",
                        tint = colors.textPrimary,
                    )
                }
                Column {
                    Text(
                        text = surah.nameArabic,
                        color = colors.goldPrimary,
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 1,
                        style = MaterialTheme.typography.titleLarge.copy(fontFamily = amiriFontFamily),
                    )
                    // The subtitle joins the juz number, revelation type and ayah count with
                    // bullets on one line; the juz number comes from the caller, not from the
                    // Surah object.
                    Text(
                        text = "الجزء $juzNumber • ${surah.revelationTypeArabic} • ${surah.ayahCount} آيات",
                        color = colors.textSecondary,
                        maxLines = 1,
                        style = MaterialTheme.typography.labelSmall,
                    )
                }
            }

            Row(
                horizontalArrangement = Arrangement.spacedBy(2.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // clip comes before clickable so the press ripple stays inside the circle, and the
                // whole chip surface acts as the mode toggle.
                Surface(
                    modifier = Modifier
                        .minimumInteractiveComponentSize()
                        .clip(CircleShape)
                        .clickable(onClick = onToggleReaderMode)
                        .testTag("reader_mode_toggle"),
                    shape = CircleShape,
                    color = if (isMushafMode) {
                        // In mushaf mode the chip background is goldPrimary at 22% opacity, which
                        // marks the mode as active; otherwise it uses the neutral divider color.
                        colors.goldPrimary.copy(alpha = 0.22f)
                    } else {
                        colors.subtleDivider
                    },
                ) {
                    Row(
                        modifier = Modifier.padding(horizontal = 10.dp, vertical = 7.dp),
                        horizontalArrangement = Arrangement.spacedBy(4.dp),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        // The icon and the label both follow isMushafMode, so the chip shows the
                        // current mode rather than the mode a tap would switch to.
                        Icon(
                            imageVector = if (isMushafMode) {
                                Icons.Rounded.MenuBook
                            } else {
                                Icons.Rounded.ViewAgenda
                            },
                            contentDescription = "تبديل نمط العرض",
                            modifier = Modifier.size(15.dp),
                            tint = colors.goldPrimary,
                        )
                        Text(
                            text = if (isMushafMode) "المصحف" else "البطاقات",
                            color = colors.goldPrimary,
                            fontWeight = FontWeight.Bold,
                            style = MaterialTheme.typography.labelSmall,
                        )
                    }
                }

                // This button only opens the jump dialog; closing it is left to whatever else
                // writes jumpDialogState.
                IconButton(
                    onClick = { setJumpDialogVisible(jumpDialogState, true) },
                    modifier = Modifier
                        .minimumInteractiveComponentSize()
                        .testTag("jump_to_ayah_button"),
                ) {
                    Icon(
                        imageVector = Icons.Rounded.FindInPage,
                        contentDescription = "انتقال سريع لآية",
                        tint = colors.emeraldAccent,
                    )
                }

                // Entering immersive mode also collapses the tools panel
                IconButton(
                    onClick = {
                        setImmersiveMode(immersiveState, true)
                        setToolsExpanded(toolsState, false)
                    },
                    modifier = Modifier
                        .minimumInteractiveComponentSize()
                        .testTag("reader_immersive_toggle"),
                ) {
                    Icon(
                        imageVector = Icons.Rounded.Fullscreen,
                        contentDescription = "وضع القراءة الخالصة",
                        tint = colors.goldPrimary,
                    )
                }

                // Each tap reads the current expansion and writes back its negation. The immersive
                // button above can also force this state to false, so the toggle does not assume
                // the panel's previous value.
                IconButton(
                    onClick = { setToolsExpanded(toolsState, !isToolsExpanded(toolsState)) },
                    modifier = Modifier
                        .minimumInteractiveComponentSize()
                        .testTag("reader_tools_toggle"),
                ) {
                    readerToolsToggleIcon(colors, toolsState)
                }
            }
        }

        // The lambda form lets the indicator read progress when it draws. The value is expected in
        // the indicator's 0 to 1 range, the same value that drives the percentage text below.
        LinearProgressIndicator(
            progress = { progress },
            modifier = Modifier
                .fillMaxWidth()
                .height(2.5.dp),
            color = colors.goldPrimary,
            trackColor = colors.subtleDivider,
        )

        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 14.dp, vertical = 5.dp),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The percentage is truncated, not rounded: a progress of 0.456 gives 45.6 and then
            // shows 45, and 0.999 still shows 99 until progress reaches exactly 1f. The ayah
            // number comes from currentAyahState, so this line updates as the reading position
            // changes.
            Text(
                text = "آية ${currentAyahNumber(currentAyahState)} من ${surah.ayahCount} (${(100f * progress).toInt()}٪)",
                color = colors.textSecondary,
                style = MaterialTheme.typography.labelSmall,
            )

            Row(
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // While a status message is present, it replaces the bookmarks chip entirely. The
                // state is read twice, once here and once for the text, so the ?: "" fallback
                // covers a null on the second read.
                if (readerStatusMessage(statusMessageState) != null) {
                    Row(
                        horizontalArrangement = Arrangement.spacedBy(4.dp),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        // The content description is null because the message text next to the
                        // icon already carries the meaning.
                        Icon(
                            imageVector = Icons.Rounded.CheckCircle,
                            contentDescription = null,
                            modifier = Modifier.size(14.dp),
                            tint = colors.emeraldAccent,
                        )
                        Text(
                            text = readerStatusMessage(statusMessageState) ?: "",
                            color = colors.emeraldAccent,
                            style = MaterialTheme.typography.labelSmall,
                        )
                    }
                } else {
                    // When no status message is shown, this chip opens the bookmarks sheet by
                    // writing true into bookmarksSheetState.
                    Surface(
                        modifier = Modifier
                            .clip(CircleShape)
                            .clickable { setBookmarksSheetVisible(bookmarksSheetState, true) }
                            .testTag("open_bookmarks_sheet"),
                        shape = CircleShape,
                        color = colors.subtleDivider,
                    ) {
                        Row(
                            modifier = Modifier.padding(horizontal = 8.dp, vertical = 3.dp),
                            horizontalArrangement = Arrangement.spacedBy(4.dp),
                            verticalAlignment = Alignment.CenterVertically,
                        ) {
                            Icon(
                                imageVector = Icons.Rounded.Bookmarks,
                                contentDescription = null,
                                modifier = Modifier.size(13.dp),
                                tint = colors.goldPrimary,
                            )
                            // The count is the size of a Set, so each bookmarked ayah number is
                            // counted once, however many times it was added.
                            Text(
                                text = "المحفوظات (${bookmarks.size})",
                                color = colors.textPrimary,
                                style = MaterialTheme.typography.labelSmall,
                            )
                        }
                    }
                }
            }
        }

        // The panel's visibility follows the same tools state the toggle flips, and
        // AnimatedVisibility animates the panel in and out instead of swapping it abruptly.
        AnimatedVisibility(visible = isToolsExpanded(toolsState)) {
            // The arguments are passed by position, so their order must match readerToolsPanel's
            // parameter order exactly; swapping two lambdas of the same type would still compile.
            readerToolsPanel(
                reciters,
                reciter,
                colors,
                onReciterSelected,
                onToolsValueChange,
                toolsValue,
                ambientSound,
                onAmbientClick,
                lightingMode,
                onLightingClick,
                toolsPanelState,
                toolsFlag,
                onToolsActionA,
                onToolsActionB,
            )
        }
    }
}

// Tools icon is highlighted in gold while the tools panel is expanded
@Composable
private fun readerToolsToggleIcon(colors: NoorExtendedColors, toolsState: MutableState<Boolean>) {
    // Reading toolsState inside this small composable subscribes the icon to it, so the tint
    // updates whenever the header toggle or the immersive button writes a new value.
    Icon(
        imageVector = Icons.Rounded.Tune,
        contentDescription = "أدوات القراءة",
        tint = if (isToolsExpanded(toolsState)) colors.goldPrimary else colors.textPrimary,
    )
}
