/*
 * Renders one ayah of the surah reader as a block of a column: optional status badges, the verse
 * text, then a row of actions for tafsir, bookmark, copy, share, the hifz loop and playback. The
 * composable keeps no state of its own. The caller passes in flags such as isPlayingThis,
 * isBookmarked, isInHifzRange and isRevealed, plus shared MutableState holders for hifz test mode,
 * the selected tafsir ayah, the feedback message with its timer job, and the pending share card.
 * Some taps write those holders directly. Others go back through callbacks, such as
 * onMarkAyahRead, onToggleBookmarkAyah, onUpdateHifzLoop and onPlayOrToggleAyah. Every feedback
 * message follows one pattern: set copiedFeedback, cancel the previous feedbackJob, then start a
 * job that clears the message after 2500 ms.
 */
package com.example.ui.screens

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.rounded.AutoStories
import androidx.compose.material.icons.rounded.Bookmark
import androidx.compose.material.icons.rounded.BookmarkBorder
import androidx.compose.material.icons.rounded.ContentCopy
import androidx.compose.material.icons.rounded.Pause
import androidx.compose.material.icons.rounded.PlayArrow
import androidx.compose.material.icons.rounded.Repeat
import androidx.compose.material.icons.rounded.Share
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.TextButton
import androidx.compose.material3.minimumInteractiveComponentSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.launch

/**
 * The plain fields (the booleans, ayah, surah, hifz, recitationState and isTafsirLoading) are read
 * only while invoke runs, so the caller must pass values that are current for this composition.
 * The MutableState and SnapshotStateMap fields are shared holders. Writes to them are seen by
 * every other reader, and reading them inside invoke makes this block recompose when they change.
 */
internal class SurahReaderAyahColumnContent(
    private val isPlayingThis: Boolean,
    private val noorColors: com.example.ui.theme.NoorExtendedColors,
    private val isBookmarked: Boolean,
    private val isInHifzRange: Boolean,
    private val isRevealed: Boolean,
    private val ayah: com.example.domain.model.Ayah,
    private val quranFontSizeSp: Float,

    private val onMarkAyahRead: (Int) -> Unit,
    private val hideWordsForHifzTest: androidx.compose.runtime.MutableState<Boolean>,
    private val revealedHifzAyahs: androidx.compose.runtime.snapshots.SnapshotStateMap<Int, Boolean>,

    private val surah: com.example.domain.model.Surah,
    private val onPlayOrToggleAyah: (com.example.domain.model.Surah, Int) -> Unit,

    private val selectedTafsirAyahNumber: androidx.compose.runtime.MutableState<Int?>,
    private val onToggleBookmarkAyah: (Int) -> Unit,
    private val context: android.content.Context,
    private val scope: kotlinx.coroutines.CoroutineScope,
    private val hifz: com.example.domain.model.HifzLoopConfig,
    private val onUpdateHifzLoop: (Boolean, Int, Int, Int, Int) -> Unit,
    private val isTafsirLoading: Boolean,
    private val copiedFeedback: androidx.compose.runtime.MutableState<String?>,
    private val feedbackJob: androidx.compose.runtime.MutableState<kotlinx.coroutines.Job?>,
    private val sharePayload: androidx.compose.runtime.MutableState<com.example.domain.engine.ShareCardPayload?>,
    private val recitationState: com.example.domain.model.RecitationState
) {
    // The loop config names no surah: it loops inside the surah being recited, so its start and
    // end surah are the recited one, and an ayah is in range only within that surah.
    private val com.example.domain.model.HifzLoopConfig.isEnabled: Boolean get() = enabled
    private val com.example.domain.model.HifzLoopConfig.startSurah: Int get() = recitationState.surahId
    private val com.example.domain.model.HifzLoopConfig.endSurah: Int get() = recitationState.surahId
    private fun com.example.domain.model.HifzLoopConfig.isAyahInRange(surahId: Int, ayahNumber: Int): Boolean =
        enabled && surahId == startSurah && ayahNumber in startAyah..endAyah

    // Emits its children in order into the caller's column: badge row with its spacer when needed,
    // verse text, a 10 dp spacer, then the action row. Because it calls composables, it must be
    // invoked from a composable context.
    @Composable
    fun invoke(sanctuaryCard: androidx.compose.foundation.layout.ColumnScope) {
        // Local alias so the many colour lookups below read as colors.x.
        val colors = noorColors
        // Animates between goldSoft while this ayah is the one being recited and textPrimary
        // otherwise, over a 250 ms tween, so a change of recited ayah fades instead of jumping.
        // The label only names the animation for tooling.
        val highlightColor =
            androidx.compose.animation.animateColorAsState(
                if (isPlayingThis) colors.goldSoft else colors.textPrimary,
                androidx.compose.animation.core.tween(250),
                label = "ayah_highlight_color"
            ).value
        // The badge row and its trailing 8 dp spacer exist only when at least one badge applies,
        // so ayahs with no status get no empty gap above the text.
        if (isBookmarked || isInHifzRange) {
            // Top alignment keeps the two badges level even if they differ in height.
            androidx.compose.foundation.layout.Row(
                modifier =
                    androidx.compose.ui.Modifier.fillMaxWidth(),
                horizontalArrangement =
                    androidx.compose.foundation.layout.Arrangement.spacedBy(8.dp),
                verticalAlignment =
                    androidx.compose.ui.Alignment.Top
            ) {
                // The bookmark badge depends only on isBookmarked. It can appear alone or beside
                // the hifz badge.
                if (isBookmarked) {
                    // The label is a fixed Arabic string. Only the icon changes between the two
                    // badges.
                    com.example.ui.components.LuminousPillBadge(
                        text = "محفوظة",
                        icon =
                            androidx.compose.material.icons.Icons.Rounded.Bookmark
                    )
                }
                // Shown when the caller reports this ayah inside the current hifz loop range. The
                // same flag also tints the hifz action icon further down.
                if (isInHifzRange) {
                    // Uses the Repeat icon to tell the loop badge apart from the bookmark badge.
                    com.example.ui.components.LuminousPillBadge(
                        text = "ضمن حلقة الحفظ",
                        icon =
                            androidx.compose.material.icons.Icons.Rounded.Repeat
                    )
                }
            }
            // Sits only below the badge row, so it vanishes together with the badges.
            androidx.compose.foundation.layout.Spacer(
                androidx.compose.ui.Modifier.height(
                    8.dp
                )
            )
        }
        // The shortened form needs all three conditions: test mode is on, the ayah has not been
        // revealed, and it is not the ayah being recited. The ayah that is playing always shows in
        // full. For example, with test mode on, an unrevealed ayah "a b c d e" becomes "a b c"
        // followed by the dots and the tap hint.
        val displayText =
            if (hideWordsForHifzTest.value && !isRevealed && !isPlayingThis) {
                // Hifz test mode: show only the first three words
                val words =
                    ayah.arabicText.split(" ")
                // Splits on single spaces, so a run of spaces yields empty tokens that count
                // toward the three. An ayah of fewer than three words shows every word, still
                // followed by the dots and hint.
                words.take(
                    3
                )
                    .joinToString(
                        " "
                    ) +
                    "  ••••  (انقر لإظهار الآية كاملة)"
            } else {
                // The full form appends a space and the ayah number between two escaped marker
                // characters. The number is converted to Arabic-Indic digits by
                // toArabicIndicDigits. For ayah 7, the digit string for 7 sits between the
                // markers.
                ayah.arabicText +
                    " \uFD3F" +
                    com.example.domain.engine.QuranSearchHelper.toArabicIndicDigits(
                        ayah.numberInSurah
                    ) +
                    "\uFD3E"
            }
        // Tapping the text always reports the ayah as read. In test mode it also records a reveal,
        // which the caller can pass back as isRevealed on the next composition.
        androidx.compose.material3.Text(
            text = displayText,
            style =
                com.example.ui.theme.quranVerseTextStyle(
                    quranFontSizeSp
                ),
            color = highlightColor,
            textAlign = androidx.compose.ui.text.style.TextAlign.Start,
            modifier =
                androidx.compose.ui.Modifier.fillMaxWidth()
                    .clip(
                        RoundedCornerShape(
                            12.dp
                        )
                    )
                    .clickable(
                        onClick =
                            {
                                onMarkAyahRead(
                                    ayah.numberInSurah
                                )
                                if (hideWordsForHifzTest.value) {
                                    // Writing to the SnapshotStateMap notifies its readers, so the
                                    // full text can appear as soon as the caller recomposes.
                                    // Nothing here sets an entry back to false; a revealed ayah
                                    // stays revealed for as long as the map keeps the entry.
                                    revealedHifzAyahs[ayah.numberInSurah] =
                                        true
                                }
                            }
                    )
                    .testTag(
                        "quran_ayah_text_${surah.id}_${ayah.numberInSurah}"
                    )
        )
        // Fixed 10 dp gap between the verse text and the action row.
        androidx.compose.foundation.layout.Spacer(
            androidx.compose.ui.Modifier.height(
                10.dp
            )
        )

        // Action Bar for Ayah (Play, Bookmark, Copy, Share)
        androidx.compose.foundation.layout.Row(
            modifier =
                androidx.compose.ui.Modifier.fillMaxWidth(),
            horizontalArrangement =
                androidx.compose.foundation.layout.Arrangement.SpaceBetween,
            verticalAlignment =
                androidx.compose.ui.Alignment.CenterVertically
        ) {
            // Groups every action except play on the start side. The outer SpaceBetween pushes the
            // play button to the opposite edge.
            androidx.compose.foundation.layout.Row(
                modifier = androidx.compose.ui.Modifier,
                horizontalArrangement =
                    androidx.compose.foundation.layout.Arrangement.Start,
                verticalAlignment =
                    androidx.compose.ui.Alignment.CenterVertically
            ) {
                // Tafsir acts as a toggle over one shared Int? holder, so at most one ayah's
                // tafsir is selected at a time. With 5 selected, tapping 5 clears the selection,
                // while tapping 8 moves it to 8. Each tap also marks the ayah read before the
                // selection changes.
                TextButton(
                    onClick = {
                        onMarkAyahRead(
                            ayah.numberInSurah
                        )
                        selectedTafsirAyahNumber.value =
                            if (
                                selectedTafsirAyahNumber.value ==
                                    ayah.numberInSurah
                            ) {
                                // Tapping the already selected ayah closes its tafsir.
                                null
                            } else {
                                // Any other ayah replaces the previous selection rather than
                                // adding to it.
                                ayah.numberInSurah
                            }
                    },
                    modifier = Modifier.testTag("tafsir_button_${ayah.numberInSurah}"),
                    content = {
                        androidx.compose.foundation.layout.Row(
                            modifier =
                                androidx.compose.ui.Modifier,
                            horizontalArrangement =
                                androidx.compose.foundation.layout.Arrangement.Start,
                            verticalAlignment =
                                androidx.compose.ui.Alignment.CenterVertically
                        ) {
                            // isTafsirLoading is one flag for the block, and the spinner replaces
                            // the book icon whenever it is true. The 12 dp spinner and 15 dp icon
                            // keep the button about the same width.
                            if (
                                isTafsirLoading
                            ) {
                                // The thin 1.5 dp stroke in goldPrimary matches the icon tint it
                                // stands in for.
                                androidx.compose.material3.CircularProgressIndicator(
                                    modifier = Modifier.size(12.dp),
                                    strokeWidth = 1.5.dp,
                                    color = colors.goldPrimary
                                )
                            } else {
                                // The contentDescription gives screen readers a label while the
                                // icon shows.
                                Icon(
                                    imageVector = androidx.compose.material.icons.Icons.Rounded.AutoStories,
                                    contentDescription = "تفسير الآية",
                                    modifier = Modifier.size(15.dp),
                                    tint = colors.goldPrimary
                                )
                            }
                            // A 4 dp gap separates the icon or spinner from the label.
                            androidx.compose.foundation.layout.Spacer(
                                modifier =
                                    androidx.compose.ui.Modifier.width(
                                        4.dp
                                    )
                            )

                                // A small 9 sp label in textPrimary, the same in both loading
                                // states.
                                androidx.compose.material3.Text(
                                    text =
                                        "تفسير",
                                fontSize =
                                    9.sp,
                                fontWeight =
                                    androidx.compose.ui.text.font.FontWeight.Medium,
                                color =
                                    colors.textPrimary
                            )
                        }
                    }
                )

                // The bookmark button does not flip anything locally. It only reports the ayah
                // number. The icon shape and tint follow isBookmarked, so the change appears only
                // after the caller recomposes with the updated flag.
                IconButton(
                    onClick = {
                        onToggleBookmarkAyah(
                            ayah.numberInSurah
                        )
                    },
                    modifier =
                        androidx.compose.ui.Modifier.minimumInteractiveComponentSize()
                            .testTag("bookmark_ayah_${ayah.numberInSurah}"),
                    content = {
                        androidx.compose.material3.Icon(
                            imageVector = if (isBookmarked) androidx.compose.material.icons.Icons.Rounded.Bookmark else androidx.compose.material.icons.Icons.Rounded.BookmarkBorder,
                            contentDescription = "حفظ الآية",
                            modifier =
                                androidx.compose.ui.Modifier.size(
                                    15.dp
                                ),
                            tint =
                                if (
                                    isBookmarked
                                )
                                    colors.goldPrimary
                                else
                                    colors.textMuted
                        )
                    }
                )

                // Copy Ayah Action
                IconButton(
                    onClick = {
                        val shareText =
                            com.example.domain.engine.QuranSearchHelper.buildCopyText(
                                surah =
                                    surah,
                                ayah =
                                    ayah
                            )
                        val clipboard =
                            context.getSystemService(
                                android.content.Context.CLIPBOARD_SERVICE
                            ) as
                                android.content.ClipboardManager
                        val clip =
                            android.content.ClipData.newPlainText(
                                "نسخ",
                                shareText
                            )
                        clipboard.setPrimaryClip(
                            clip
                        )
                        copiedFeedback.value =
                            "تم نسخ الآية وحفظها!"
                        scope.launch {
                            // Cancels the previous timer before storing a new one. Otherwise an
                            // older timer could clear this newer message before its full 2500 ms.
                            feedbackJob.value?.cancel()
                            // The inner launch is a child of the outer coroutine from
                            // scope.launch. Storing its Job lets the next action that shows
                            // feedback cancel it.
                            feedbackJob.value =
                                launch {
                                    // Keeps the copy confirmation visible for 2500 ms.
                                    kotlinx.coroutines
                                        .delay(
                                            2500
                                        )
                                    // Runs only if this job was not cancelled by a later message,
                                    // so only the newest message is ever cleared.
                                    copiedFeedback
                                        .value =
                                        null
                                }
                        }
                    },
                    modifier =
                        androidx.compose.ui.Modifier.minimumInteractiveComponentSize()
                            .testTag("copy_ayah_${ayah.numberInSurah}"),
                    content = {
                        androidx.compose.material3.Icon(
                            imageVector = androidx.compose.material.icons.Icons.Rounded.ContentCopy,
                            contentDescription = "نسخ الآية",
                            modifier =
                                androidx.compose.ui.Modifier.size(
                                    14.dp
                                ),
                            tint =
                                colors.textMuted
                        )
                    }
                )

                // Share Ayah Action
                IconButton(
                    onClick = {
                        openShareCard(surah, sharePayload, ayah)
                    },
                    modifier =
                        androidx.compose.ui.Modifier.minimumInteractiveComponentSize()
                            .testTag("share_ayah_${ayah.numberInSurah}"),
                    content = {
                        androidx.compose.material3.Icon(
                            imageVector = androidx.compose.material.icons.Icons.Rounded.Share,
                            contentDescription = "مشاركة الآية",
                            modifier =
                                androidx.compose.ui.Modifier.size(
                                    14.dp
                                ),
                            tint =
                                colors.textMuted
                        )
                    }
                )

                // Maps the current loop config and this ayah's position to one onUpdateHifzLoop
                // call. The arguments are a Boolean followed by start surah, start ayah, end surah
                // and end ayah. There are five cases: this ayah is the loop start; it is the loop
                // end; it lies inside the range; it lies outside while a loop is enabled; or no
                // loop is enabled. Each case then shows its own feedback through the shared timer.
                IconButton(
                    onClick = {
                        val isSelected =
                            hifz.isAyahInRange(
                                surahId =
                                    surah.id,
                                ayahNumber =
                                    ayah.numberInSurah
                            )
                        if (isSelected) {
                            // Checked before the end case, so a range that starts and ends on this
                            // ayah is handled here.
                            if (
                                hifz.startSurah ==
                                    surah.id &&
                                    hifz.startAyah ==
                                    ayah.numberInSurah
                            ) {
                                // True when the range covers more than one ayah. The else branch
                                // handles a range made of this ayah alone.
                                if (
                                    hifz.startSurah !=
                                        hifz.endSurah ||
                                        hifz.startAyah !=
                                        hifz.endAyah
                                ) {
                                    onUpdateHifzLoop(
                                        true,
                                        hifz.startSurah,
                                        hifz.startAyah + 1,
                                        hifz.endSurah,
                                        hifz.endAyah
                                    )
                                    // Same feedback pattern as copy, except the message is set
                                    // inside the coroutine after the old timer is cancelled.
                                    scope.launch {
                                        // Stops the previous timer so it cannot clear the message
                                        // set next.
                                        feedbackJob.value?.cancel()
                                        // Set after the cancel, so a clear from an older timer
                                        // cannot follow it.
                                        copiedFeedback.value =
                                            "تم تحديث بداية حلقة الحفظ."
                                        // Stored so the next feedback action can cancel this
                                        // timer.
                                        feedbackJob.value =
                                            launch {
                                                // The start-update message stays for 2500 ms unless
                                                // replaced.
                                                kotlinx.coroutines
                                                    .delay(
                                                        2500
                                                    )
                                                // Reached only when no later message cancelled this
                                                // job.
                                                copiedFeedback
                                                    .value =
                                                    null
                                            }
                                    }
                                } else {
                                    // Removing the only ayah of the loop resets it to ayah 1 of
                                    // this surah, both ends, and passes false.
                                    onUpdateHifzLoop(
                                        false,
                                        surah.id,
                                        1,
                                        surah.id,
                                        1
                                    )
                                    // Feedback for the removal, using the same cancel-then-replace
                                    // timer.
                                    scope.launch {
                                        feedbackJob.value?.cancel()
                                        copiedFeedback.value =
                                            "تم حذف الآية من حلقة الحفظ."
                                        feedbackJob.value =
                                            launch {
                                                kotlinx.coroutines
                                                    .delay(
                                                        2500
                                                    )
                                                copiedFeedback
                                                    .value =
                                                    null
                                            }
                                    }
                                }
                            } else if (
                                hifz.endSurah ==
                                    surah.id &&
                                    hifz.endAyah ==
                                    ayah.numberInSurah
                            ) {
                                // This ayah is the loop end, and it is not also the start, since
                                // that case is handled above.
                                if (
                                    hifz.startSurah !=
                                        hifz.endSurah ||
                                        hifz.startAyah !=
                                        hifz.endAyah
                                ) {
                                    // Pulls the end back by one ayah and keeps the start and true.
                                    // For example, a loop from 2:5 to 2:9 with a tap on 2:9
                                    // becomes 2:5 to 2:8.
                                    onUpdateHifzLoop(
                                        true,
                                        hifz.startSurah,
                                        hifz.startAyah,
                                        hifz.endSurah,
                                        hifz.endAyah -
                                            1
                                    )
                                    // Feedback for the moved end, with the same 2500 ms timer.
                                    scope.launch {
                                        feedbackJob.value?.cancel()
                                        copiedFeedback.value =
                                            "تم تحديث نهاية حلقة الحفظ."
                                        feedbackJob.value =
                                            launch {
                                                kotlinx.coroutines
                                                    .delay(
                                                        2500
                                                    )
                                                copiedFeedback
                                                    .value =
                                                    null
                                            }
                                    }
                                } else {
                                    // Here the range is only this ayah, so the loop resets exactly
                                    // as when the start ayah is removed.
                                    onUpdateHifzLoop(
                                        false,
                                        surah.id,
                                        1,
                                        surah.id,
                                        1
                                    )
                                    // Removal feedback, replacing any message still shown.
                                    scope.launch {
                                        feedbackJob.value?.cancel()
                                        copiedFeedback.value =
                                            "تم حذف الآية من حلقة الحفظ."
                                        feedbackJob.value =
                                            launch {
                                                kotlinx.coroutines
                                                    .delay(
                                                        2500
                                                    )
                                                copiedFeedback
                                                    .value =
                                                    null
                                            }
                                    }
                                }
                            } else {
                                // An ayah strictly inside the range becomes the new end, and the
                                // start stays. For example, 2:5 to 2:9 with a tap on 2:7 becomes
                                // 2:5 to 2:7. This call passes false.
                                onUpdateHifzLoop(
                                    false,
                                    hifz.startSurah,
                                    hifz.startAyah,
                                    surah.id,
                                    ayah.numberInSurah
                                )
                                // Reports the moved end with the shared timer.
                                scope.launch {
                                    feedbackJob.value?.cancel()
                                    copiedFeedback.value =
                                        "تم تحديث نهاية حلقة الحفظ."
                                    feedbackJob.value =
                                        launch {
                                            kotlinx.coroutines
                                                .delay(
                                                    2500
                                                )
                                            copiedFeedback
                                                .value =
                                                null
                                        }
                                }
                            }
                        } else {
                            // Outside the current range. The branch depends on whether a loop is
                            // already enabled.
                            if (hifz.isEnabled) {
                                // Replaces the existing loop with a one-ayah range on this ayah,
                                // passing false.
                                onUpdateHifzLoop(
                                    false,
                                    surah.id,
                                    ayah.numberInSurah,
                                    surah.id,
                                    ayah.numberInSurah
                                )
                                // Tells the user the previous loop was closed and replaced.
                                scope.launch {
                                    feedbackJob.value?.cancel()
                                    copiedFeedback.value =
                                        "تم إغلاق الحلقة السابقة وتحديد حلقة بديلة."
                                    feedbackJob.value =
                                        launch {
                                            kotlinx.coroutines
                                                .delay(
                                                    2500
                                                )
                                            copiedFeedback
                                                .value =
                                                null
                                        }
                                }
                            } else {
                                // With no loop enabled, starts a new one-ayah loop on this ayah
                                // and passes true.
                                onUpdateHifzLoop(
                                    true,
                                    surah.id,
                                    ayah.numberInSurah,
                                    surah.id,
                                    ayah.numberInSurah
                                )
                                // Confirms the new loop, cancelling any earlier message timer
                                // first.
                                scope.launch {
                                    feedbackJob.value?.cancel()
                                    copiedFeedback.value =
                                        "بدأت حلقة الحفظ بنجاح لهذه الآية."
                                    feedbackJob.value =
                                        launch {
                                            kotlinx.coroutines
                                                .delay(
                                                    2500
                                                )
                                            copiedFeedback
                                                .value =
                                                null
                                        }
                                }
                            }
                        }
                    },
                    modifier =
                        androidx.compose.ui.Modifier.minimumInteractiveComponentSize()
                            .testTag("hifz_mark_ayah_${ayah.numberInSurah}"),
                    content = {
                        androidx.compose.material3.Icon(
                            imageVector =
                                androidx.compose.material.icons.Icons.Rounded.Repeat,
                            contentDescription =
                                "تحديد حلقة الحفظ",
                            modifier =
                                androidx.compose.ui.Modifier.size(
                                    14.dp
                                ),
                            tint =
                                if (
                                    isInHifzRange
                                )
                                    colors.goldPrimary
                                else
                                    colors.textMuted
                        )
                    }
                )
            }
            // The circular play button sits at the far edge of the row. Its fill is solid
            // goldPrimary for the ayah being recited and goldPrimary at 14% alpha otherwise. A
            // click only hands the surah and ayah number to onPlayOrToggleAyah, which decides
            // whether to start, pause or switch.
            androidx.compose.material3.Surface(
                modifier =
                    androidx.compose.ui.Modifier.minimumInteractiveComponentSize()
                        .clip(CircleShape)
                        .clickable(
                        onClick = {
                            onPlayOrToggleAyah(
                                surah,
                                ayah.numberInSurah
                            )
                        }
                    ).testTag("play_ayah_${ayah.numberInSurah}"),
                shape =
                    CircleShape,
                color =
                    if (isPlayingThis) colors.goldPrimary else colors.goldPrimary.copy(alpha = 0.14f),
                content = {
                    Box(
                        modifier =
                            androidx.compose.ui.Modifier.fillMaxSize(),
                        contentAlignment =
                            androidx.compose.ui.Alignment.Center
                    ) {
                        // Pause shows only when this ayah is current and recitationState says
                        // audio is playing. A current but paused ayah shows the play icon again.
                        androidx.compose.material3.Icon(
                            imageVector =
                                if (
                                    isPlayingThis &&
                                        recitationState
                                            .isPlaying
                                ) {
                                    // Pause icon, chosen for the ayah that is actively playing.
                                    androidx
                                        .compose
                                        .material
                                        .icons
                                        .Icons
                                        .Rounded
                                        .Pause
                                } else {
                                    // Play icon for every ayah that is not the one actively
                                    // playing, including the current ayah while paused.
                                    androidx.compose.material.icons.Icons.Rounded.PlayArrow
                                },
                            contentDescription =
                                "تشغيل الآية",
                            modifier =
                                androidx.compose.ui.Modifier.size(
                                    14.dp
                                ),
                            tint =
                                if (
                                    isPlayingThis
                                ) {
                                    // Black sits on the solid gold fill used for the current ayah.
                                    androidx.compose.ui
                                        .graphics
                                        .Color
                                        .Black
                                } else {
                                    // Gold on the faint 14% fill, for ayahs that are not current.
                                    colors.goldPrimary
                                }
                        )
                    }
                }
            )
        }

    }
}
