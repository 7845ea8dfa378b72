/*
 * Renders one lazy-list row for an ayah. It reads the item at the given index, then derives
 * several flags from the constructor state: whether the ayah is playing, bookmarked, at a juz
 * boundary, revealed for hifz, or inside the hifz loop range. It shows an optional juz badge, then
 * wraps AyahCardContent in a SanctuaryCard. The callbacks and MutableState holders are handed
 * unchanged to AyahCardContent. Every flag is recomputed on each call, and nothing is kept between
 * rows.
 */
package com.example.ui.screens

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import com.example.domain.engine.QuranSearchHelper
import com.example.domain.model.AudioPlaybackStatus
import com.example.domain.model.Ayah
import com.example.domain.model.RecitationState
import com.example.domain.model.Surah
import com.example.ui.components.LuminousPillBadge
import com.example.ui.components.SanctuaryCard
import com.example.ui.theme.NoorExtendedColors
import kotlinx.coroutines.CoroutineScope

internal class SurahItemContent(
  private val items: List<*>,
  private val recitationState: RecitationState,
  private val surah: Surah,
  private val bookmarkedAyahKeys: Set<String>,
  private val revealedHifzAyahs: SnapshotStateMap<Int, Boolean>,
  private val noorColors: NoorExtendedColors,
  private val quranFontSizeSp: Float,
  private val onMarkAyahRead: (Int) -> Unit,
  private val hideWordsForHifzTest: MutableState<Boolean>,
  private val onPlayOrToggleAyah: (Surah, Int) -> Unit,
  private val selectedTafsirAyahNumber: MutableState<Int?>,
  private val onToggleBookmarkAyah: (Int) -> Unit,
  private val context: Context,
  private val coroutineScope: CoroutineScope,
  private val onUpdateHifzLoop: (Boolean, Int, Int, Int, Int) -> Unit,
  private val isTafsirLoading: Boolean,
  private val copiedFeedback: MutableState<String?>,
  private val feedbackJob: MutableState<kotlinx.coroutines.Job?>,
  private val sharePayload: MutableState<com.example.domain.engine.ShareCardPayload?>,
) : @Composable (LazyItemScope, Int) -> Unit {
  @Composable
  override operator fun invoke(itemScope: LazyItemScope, index: Int) {
    val localAyah = items[index]
    // The items list must hold only Ayah values, because any other element makes this cast throw.
    val ayah = localAyah as Ayah
    // The ayah counts as playing when the surah and ayah match and the status is anything other
    // than IDLE, so a non-idle state counts.
    val isPlayingThis = recitationState.surahId == surah.id &&
        recitationState.ayahNumber == ayah.numberInSurah &&
        recitationState.status != AudioPlaybackStatus.IDLE
    // Bookmark keys take the form "surahId:ayahNumber", so surah 2, ayah 7 is looked up as "2:7".
    val isBookmarked = bookmarkedAyahKeys.contains(
      "${surah.id}:${ayah.numberInSurah}",
    )
    // Ayah 1 has no predecessor, so previousAyahJuz is null and no juz badge is ever shown above a
    // surah's first ayah.
    val previousAyahJuz = if (ayah.numberInSurah > 1) {
      QuranSearchHelper.lookupJuzForAyah(surah.id, ayah.numberInSurah - 1)
    } else {
      null
    }
    val currentAyahJuz = QuranSearchHelper.lookupJuzForAyah(
      surah.id,
      ayah.numberInSurah,
    )
    // The badge appears only when the juz changes from the previous ayah. For example, if ayah 4
    // maps to juz 2 and ayah 5 to juz 3, ayah 5 gets a badge showing 3.
    val showJuzHeader = previousAyahJuz != null && currentAyahJuz != previousAyahJuz
    // A missing map entry counts as not revealed, and only a stored true reveals the ayah.
    val isHifzRevealedThis = revealedHifzAyahs[ayah.numberInSurah] == true
    val hifzLoopConfig = recitationState.hifzLoop
    // Both bounds are inclusive, so start 3 and end 7 cover ayahs 3 through 7. A disabled loop
    // puts no ayah in range, whatever the bounds are.
    val inHifzRange = hifzLoopConfig.enabled && (
        ayah.numberInSurah >= hifzLoopConfig.startAyah &&
            ayah.numberInSurah <= hifzLoopConfig.endAyah
        )
    if (showJuzHeader) {
      Row(
        modifier = Modifier.fillMaxWidth().padding(vertical = 4.dp),
        horizontalArrangement = Arrangement.Center,
        verticalAlignment = Alignment.Top,
      ) {
        LuminousPillBadge(text = "بداية الجزء ${currentAyahJuz}")
      }
    }
    // Highlighting depends only on playback or bookmark state.
    val isAnyTafsirActive = isPlayingThis || isBookmarked
    SanctuaryCard(
      modifier = Modifier
        .fillMaxWidth()
        .testTag("ayah_card_${surah.id}_${ayah.numberInSurah}"),
      selected = isAnyTafsirActive,
    ) {
      // The arguments are positional, so this order must match AyahCardContent's parameter list
      // exactly.
      SurahReaderAyahColumnContent(
        isPlayingThis,
        noorColors,
        isBookmarked,
        inHifzRange,
        isHifzRevealedThis,
        ayah,
        quranFontSizeSp,
        onMarkAyahRead,
        hideWordsForHifzTest,
        revealedHifzAyahs,
        surah,
        onPlayOrToggleAyah,
        selectedTafsirAyahNumber,
        onToggleBookmarkAyah,
        context,
        coroutineScope,
        hifzLoopConfig,
        onUpdateHifzLoop,
        isTafsirLoading,
        copiedFeedback,
        feedbackJob,
        sharePayload,
        recitationState,
      ).invoke(this)
    }
  }
}
