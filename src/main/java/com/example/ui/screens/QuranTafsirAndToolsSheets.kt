/*
 * Renders three modal bottom sheets for a Quran reader: a tafsir sheet for one ayah, a quick-jump
 * picker for ayahs within a surah, and a list of bookmarked ayahs. None of them holds persistent
 * data. Each gets its surah, ayah or bookmark keys from the caller and reports every user action
 * back through a callback, so the caller owns bookmarks, tafsir loading, reflections and
 * navigation. Only short-lived UI state lives here: the reflection draft, the slider position and
 * the parsed bookmark list. Each of these is remembered against the inputs it depends on, so it is
 * rebuilt when those inputs change. Juz numbers and Arabic-Indic digits come from
 * QuranSearchHelper.
 */
package com.example.ui.screens

import android.content.Intent
import android.net.Uri
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.rounded.ArrowBack
import androidx.compose.material.icons.automirrored.rounded.ArrowForward
import androidx.compose.material.icons.rounded.Bookmark
import androidx.compose.material.icons.rounded.BookmarkBorder
import androidx.compose.material.icons.rounded.CheckCircle
import androidx.compose.material.icons.rounded.ContentCopy
import androidx.compose.material.icons.rounded.EditNote
import androidx.compose.material.icons.rounded.Share
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Slider
import androidx.compose.material3.SliderDefaults
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.minimumInteractiveComponentSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.example.domain.engine.QuranSearchHelper
import com.example.domain.model.Ayah
import com.example.domain.model.Surah
import com.example.ui.components.LuminousPillBadge
import com.example.ui.theme.LocalNoorColors
import com.example.ui.theme.quranVerseTextStyle
import kotlin.math.roundToInt

/**
 * Shows one ayah with its tafsir and lets the user step to the previous or next ayah, bookmark,
 * copy, share, save a reflection, or retry loading. Stepping calls onSelectAyahNumber, and the
 * caller is expected to pass a new ayah back in. All tafsir content comes from ayah.tafsirText,
 * ayah.tafsirFootnotes and ayah.tafsirSource. isLoading and tafsirLoadError only matter while that
 * text is missing.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun QuranTafsirBottomSheet(
    surah: Surah,
    ayah: Ayah,
    isBookmarked: Boolean,
    isLoading: Boolean,
    tafsirLoadError: String?,
    onRetryTafsir: () -> Unit,
    onSelectAyahNumber: (Int) -> Unit,
    onToggleBookmark: () -> Unit,
    onCopyAyah: () -> Unit,
    onShareAyahCard: () -> Unit,
    onSaveReflection: (String) -> Unit,
    onDismiss: () -> Unit
) {
    val colors = LocalNoorColors.current
    val context = LocalContext.current
    // The juz lookup runs only when the surah id or ayah number changes, not on every
    // recomposition.
    val juz = remember(surah.id, ayah.numberInSurah) { QuranSearchHelper.lookupJuzForAyah(surah.id, ayah.numberInSurah) }
    // The three reflection states are keyed only on the ayah number. Stepping to another ayah
    // closes the journal, clears the draft and hides the saved notice.
    var showReflectionJournal by remember(ayah.numberInSurah) { mutableStateOf(false) }
    var reflectionDraft by remember(ayah.numberInSurah) { mutableStateOf("") }
    var reflectionSaved by remember(ayah.numberInSurah) { mutableStateOf(false) }

    ModalBottomSheet(
        onDismissRequest = onDismiss,
        containerColor = MaterialTheme.colorScheme.surface
    ) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .verticalScroll(rememberScrollState())
                .padding(horizontal = 22.dp, vertical = 10.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
            horizontalAlignment = Alignment.Start
        ) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Disabled on the first ayah. The guard inside onClick repeats that bound, so a
                // click can never ask for ayah 0.
                IconButton(
                    onClick = { if (ayah.numberInSurah > 1) onSelectAyahNumber(ayah.numberInSurah - 1) },
                    modifier = Modifier.minimumInteractiveComponentSize().testTag("tafsir_prev_ayah"),
                    enabled = ayah.numberInSurah > 1
                ) {
                    Icon(
                        Icons.AutoMirrored.Rounded.ArrowBack,
                        contentDescription = "تفسير الآية السابقة",
                        tint = if (ayah.numberInSurah > 1) colors.goldPrimary else colors.textSecondary.copy(alpha = 0.35f)
                    )
                }
                Column(horizontalAlignment = Alignment.CenterHorizontally) {
                    LuminousPillBadge(text = "${surah.nameArabic} • الآية ${ayah.numberInSurah} • الجزء $juz")
                }
                // The upper bound is surah.ayahCount. On ayah 7 of a 7-ayah surah this button is
                // disabled and the arrow is tinted with faded secondary text.
                IconButton(
                    onClick = { if (ayah.numberInSurah < surah.ayahCount) onSelectAyahNumber(ayah.numberInSurah + 1) },
                    modifier = Modifier.minimumInteractiveComponentSize().testTag("tafsir_next_ayah"),
                    enabled = ayah.numberInSurah < surah.ayahCount
                ) {
                    Icon(
                        Icons.AutoMirrored.Rounded.ArrowForward,
                        contentDescription = "تفسير الآية التالية",
                        tint = if (ayah.numberInSurah < surah.ayahCount) colors.goldPrimary else colors.textSecondary.copy(alpha = 0.35f)
                    )
                }
            }

            Surface(
                modifier = Modifier.fillMaxWidth(),
                shape = RoundedCornerShape(18.dp),
                color = colors.glassSurface,
                border = BorderStroke(0.8.dp, colors.goldPrimary.copy(alpha = 0.35f))
            ) {
                Column(modifier = Modifier.padding(16.dp)) {
                    // The verse number is appended in Arabic-Indic digits between ornate brackets.
                    // Ayah 12 is rendered with the digits that toArabicIndicDigits returns for 12.
                    Text(
                        text = "${ayah.arabicText} ﴿${QuranSearchHelper.toArabicIndicDigits(ayah.numberInSurah)}﴾",
                        style = quranVerseTextStyle(22f),
                        color = colors.goldPrimary
                    )
                    Spacer(Modifier.height(10.dp))
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.spacedBy(8.dp),
                        verticalAlignment = Alignment.Top
                    ) {
                        // The icon, its description and its tint all follow isBookmarked. The
                        // sheet never flips this flag itself; it changes only after the caller
                        // handles onToggleBookmark and recomposes with the new value.
                        IconButton(onClick = onToggleBookmark, modifier = Modifier.minimumInteractiveComponentSize().testTag("tafsir_bookmark_btn")) {
                            Icon(
                                if (isBookmarked) Icons.Rounded.Bookmark else Icons.Rounded.BookmarkBorder,
                                contentDescription = if (isBookmarked) "إزالة العلامة" else "حفظ علامة الآية",
                                tint = if (isBookmarked) colors.goldPrimary else colors.textSecondary
                            )
                        }
                        IconButton(onClick = onCopyAyah, modifier = Modifier.minimumInteractiveComponentSize().testTag("tafsir_copy_btn")) {
                            Icon(Icons.Rounded.ContentCopy, contentDescription = "نسخ الآية", tint = colors.textSecondary)
                        }
                        IconButton(onClick = onShareAyahCard, modifier = Modifier.minimumInteractiveComponentSize().testTag("tafsir_share_btn")) {
                            Icon(Icons.Rounded.Share, contentDescription = "مشاركة الآية كبطاقة", tint = colors.emeraldAccent)
                        }
                        // The weighted spacer takes up the leftover width, so the journal toggle
                        // sits at the far end of the row, after the three icon buttons.
                        Spacer(modifier = Modifier.weight(1f))
                        // Toggles the journal panel open and closed. Closing it does not clear the
                        // draft, which stays until it is saved or the ayah changes.
                        TextButton(
                            onClick = { showReflectionJournal = !showReflectionJournal },
                            modifier = Modifier.testTag("tafsir_journal_toggle")
                        ) {
                            Icon(Icons.Rounded.EditNote, contentDescription = null, modifier = Modifier.size(18.dp), tint = colors.goldPrimary)
                            Spacer(Modifier.width(4.dp))
                            Text("خاطرة تدبرية", color = colors.goldPrimary)
                        }
                    }
                }
            }

            // The reflection panel animates in and out, and it reads the shared draft and
            // saved-flag state declared at the top of the sheet.
            AnimatedVisibility(visible = showReflectionJournal) {
                Surface(
                    modifier = Modifier.fillMaxWidth(),
                    shape = RoundedCornerShape(18.dp),
                    color = colors.emeraldAccent.copy(alpha = 0.08f),
                    border = BorderStroke(0.8.dp, colors.emeraldAccent.copy(alpha = 0.35f))
                ) {
                    Column(modifier = Modifier.padding(14.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
                        Text(
                            text = "تدوين خاطرة في دفتر الأثر",
                            style = MaterialTheme.typography.titleSmall,
                            color = colors.emeraldAccent,
                            fontWeight = FontWeight.Bold
                        )
                        // Each edit also clears reflectionSaved, so the confirmation disappears as
                        // soon as the user starts a new note.
                        OutlinedTextField(
                            value = reflectionDraft,
                            onValueChange = { reflectionDraft = it; reflectionSaved = false },
                            modifier = Modifier.fillMaxWidth().testTag("tafsir_reflection_input"),
                            placeholder = { Text("ما الذي وقع في قلبك عند سماع هذه الآية اليوم؟") },
                            maxLines = 4,
                            minLines = 2,
                            shape = RoundedCornerShape(14.dp),
                            colors = OutlinedTextFieldDefaults.colors(
                                focusedBorderColor = colors.emeraldAccent,
                                unfocusedBorderColor = colors.glassBorder
                            )
                        )
                        Row(
                            modifier = Modifier.fillMaxWidth(),
                            horizontalArrangement = Arrangement.SpaceBetween,
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            // The saved notice shows only after a successful save and stays until
                            // the next edit or ayah change.
                            if (reflectionSaved) {
                                Row(
                                    verticalAlignment = Alignment.CenterVertically,
                                    horizontalArrangement = Arrangement.spacedBy(4.dp)
                                ) {
                                    Icon(
                                        Icons.Rounded.CheckCircle,
                                        contentDescription = null,
                                        modifier = Modifier.size(16.dp),
                                        tint = colors.emeraldAccent
                                    )
                                    Text(
                                        "حُفظت الخاطرة في دفتر الأثر",
                                        style = MaterialTheme.typography.labelMedium,
                                        color = colors.emeraldAccent
                                    )
                                }
                            } else {
                                // With SpaceBetween, this 1dp placeholder keeps the save button
                                // pinned to the end of the row when there is no notice to show.
                                Spacer(modifier = Modifier.width(1.dp))
                            }
                            // Blank or whitespace-only drafts never reach onSaveReflection: the
                            // button is disabled for them and the click handler checks again.
                            // After a save, the draft is emptied, which disables the button until
                            // more text is typed.
                            Button(
                                onClick = {
                                    if (reflectionDraft.isNotBlank()) {
                                        onSaveReflection(reflectionDraft)
                                        reflectionDraft = ""
                                        reflectionSaved = true
                                    }
                                },
                                enabled = reflectionDraft.isNotBlank(),
                                shape = CircleShape,
                                colors = ButtonDefaults.buttonColors(containerColor = colors.emeraldAccent, contentColor = MaterialTheme.colorScheme.onPrimary),
                                modifier = Modifier.testTag("tafsir_save_reflection_btn")
                            ) { Text("حفظ الخاطرة") }
                        }
                    }
                }
            }

            when {
                // Branch order sets priority: stored tafsir text wins even while a reload is in
                // progress. The spinner shows only when there is no text and isLoading is true.
                !ayah.tafsirText.isNullOrBlank() -> {
                    Text(text = ayah.tafsirText, style = MaterialTheme.typography.bodyLarge, color = colors.textPrimary)
                }
                isLoading -> {
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.spacedBy(10.dp),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        CircularProgressIndicator(modifier = Modifier.size(20.dp))
                        Text("جارٍ تحميل التفسير الميسر من المصدر الرسمي...")
                    }
                }
                else -> {
                    // The caller's fallback message replaces the built-in one, which tells the
                    // user the tafsir has not been downloaded yet and needs an internet connection
                    // the first time.
                    Text(
                        text = tafsirLoadError ?: "لم يتم تحميل تفسير هذه السورة بعد. يلزم الاتصال بالإنترنت للتنزيل الأول.",
                        style = MaterialTheme.typography.bodyMedium,
                        color = colors.textSecondary
                    )
                    // onRetryTafsir is expected to set isLoading. The when block then moves to the
                    // spinner branch on the next recomposition.
                    Button(onClick = onRetryTafsir, modifier = Modifier.fillMaxWidth(), enabled = !isLoading) {
                        Text("إعادة تحميل التفسير")
                    }
                }
            }

            // The footnotes block and its divider are skipped when footnotes are null or blank.
            // The same holds for the source line below.
            ayah.tafsirFootnotes?.takeIf { it.isNotBlank() }?.let { footnotes ->
                HorizontalDivider(color = colors.subtleDivider)
                Text(
                    text = "الحواشي: $footnotes",
                    style = MaterialTheme.typography.bodySmall,
                    color = colors.textSecondary
                )
            }
            ayah.tafsirSource?.takeIf { it.isNotBlank() }?.let { source ->
                Text(
                    text = "المصدر: $source",
                    style = MaterialTheme.typography.labelMedium,
                    color = colors.emeraldAccent
                )
            }

            // Opens the tafsir source page in an external app with ACTION_VIEW. runCatching
            // swallows the failure, such as ActivityNotFoundException, when no app can handle the
            // link, so the tap does nothing instead of crashing.
            TextButton(
                onClick = {
                    runCatching {
                        context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://quranenc.com/ar/browse/arabic_moyassar")))
                    }
                },
                modifier = Modifier.fillMaxWidth()
            ) {
                Text("مصدر التفسير الرسمي (quranenc)")
            }
            Spacer(modifier = Modifier.height(16.dp))
        }
    }
}

/**
 * Lets the user pick an ayah in three ways: a slider with a confirm button, a row of quick-jump
 * stops, or a grid of every ayah number. Every choice calls onJumpToAyah and then onDismiss, in
 * that order.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun JumpToAyahBottomSheet(
    surah: Surah,
    ayahNumber: Int,
    onJumpToAyah: (Int) -> Unit,
    onDismiss: () -> Unit
) {
    val colors = LocalNoorColors.current
    // The slider starts at the current ayah, clamped into 1..ayahCount, and resets when the caller
    // passes a different ayahNumber.
    var sliderValue by remember(ayahNumber) { mutableFloatStateOf(ayahNumber.coerceIn(1, surah.ayahCount).toFloat()) }
    // The slider's float position is rounded to the nearest whole ayah and clamped. For example,
    // 3.6 becomes 4, so the label and the confirm button always use a valid ayah number.
    val coerced = sliderValue.roundToInt().coerceIn(1, surah.ayahCount)
    // Quick-jump stops: every ayah for short surahs, otherwise evenly spaced stops plus first and last.
    val steps = remember(surah.ayahCount) {
        // Short surahs of up to 12 ayahs get one stop per ayah. A 7-ayah surah gives stops 1
        // through 7.
        if (surah.ayahCount <= 12) (1..surah.ayahCount).toList()
        else {
            // The spacing is one eighth of the surah, but never less than 5. For 286 ayahs, step =
            // max(35, 5) = 35, giving stops 1, 35, 70, … 280, 286. For 20 ayahs, step = max(2, 5)
            // = 5, giving 1, 5, 10, 15, 20.
            val step = maxOf(surah.ayahCount / 8, 5)
            buildList {
                add(1)
                var i = step
                while (i < surah.ayahCount) { add(i); i += step }
                add(surah.ayahCount)
            }.distinct()
        }
    }

    ModalBottomSheet(onDismissRequest = onDismiss, containerColor = MaterialTheme.colorScheme.surface) {
        Column(
            modifier = Modifier.fillMaxWidth().padding(horizontal = 20.dp, vertical = 12.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
            horizontalAlignment = Alignment.Start
        ) {
            Text(text = "انتقال سريع في ${surah.nameArabic}", style = MaterialTheme.typography.headlineMedium, color = colors.textPrimary)
            Text(text = "اختر رقم الآية للانتقال المباشر (من ١ إلى ${surah.ayahCount})", style = MaterialTheme.typography.bodyMedium, color = colors.textSecondary)
            // The slider card is hidden for a one-ayah surah, where the value range would be the
            // single point 1f..1f.
            if (surah.ayahCount > 1) {
                Surface(modifier = Modifier.fillMaxWidth(), shape = RoundedCornerShape(18.dp), color = colors.glassSurface, border = BorderStroke(0.8.dp, colors.glassBorder)) {
                    Column(modifier = Modifier.padding(14.dp)) {
                        Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.CenterVertically) {
                            // The juz shown here follows the slider as it moves, so it is looked
                            // up again on each recomposition.
                            Text(text = "الآية المختارة: $coerced • الجزء ${QuranSearchHelper.lookupJuzForAyah(surah.id, coerced)}", style = MaterialTheme.typography.titleSmall, color = colors.goldPrimary)
                            // Confirms the rounded and clamped value, not the raw slider float.
                            Button(onClick = { onJumpToAyah(coerced); onDismiss() }, shape = CircleShape, colors = ButtonDefaults.buttonColors(containerColor = colors.goldPrimary, contentColor = MaterialTheme.colorScheme.onPrimary), modifier = Modifier.testTag("jump_slider_confirm")) { Text("انتقال") }
                        }
                        // The slider is continuous, with no steps set. Whole ayah numbers come
                        // only from the rounding in coerced.
                        Slider(value = sliderValue, onValueChange = { sliderValue = it }, valueRange = 1f..surah.ayahCount.toFloat(), modifier = Modifier.fillMaxWidth(), colors = SliderDefaults.colors(thumbColor = colors.goldPrimary, activeTrackColor = colors.goldPrimary))
                    }
                }
            }
            LazyRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // A stop is highlighted only when it equals the ayahNumber passed in, not the
                // slider value. If the current ayah falls between stops, nothing is highlighted.
                items(steps) { step ->
                    Surface(onClick = { onJumpToAyah(step); onDismiss() }, shape = CircleShape, color = if (step == ayahNumber) colors.goldPrimary else colors.glassSurface, border = BorderStroke(0.8.dp, colors.glassBorder)) {
                        Text(text = step.toString(), style = MaterialTheme.typography.labelMedium, color = if (step == ayahNumber) MaterialTheme.colorScheme.onPrimary else colors.textPrimary, modifier = Modifier.padding(horizontal = 14.dp, vertical = 8.dp))
                    }
                }
            }
            // The full list of ayah numbers is built once per surah length, not on every
            // recomposition.
            val ayahNumbers = remember(surah.ayahCount) { (1..surah.ayahCount).toList() }
            // The grid fits as many columns of at least 56dp as the width allows. Its height is
            // capped at 260dp, so long surahs scroll inside the grid instead of stretching the
            // sheet.
            LazyVerticalGrid(
                columns = GridCells.Adaptive(minSize = 56.dp),
                modifier = Modifier.fillMaxWidth().heightIn(max = 260.dp),
                contentPadding = PaddingValues(bottom = 20.dp),
                verticalArrangement = Arrangement.spacedBy(8.dp),
                horizontalArrangement = Arrangement.spacedBy(8.dp)
            ) {
                // Ayah numbers are unique within a surah, so they serve directly as stable item
                // keys.
                items(ayahNumbers, key = { it }) { number ->
                    Surface(onClick = { onJumpToAyah(number); onDismiss() }, shape = RoundedCornerShape(12.dp), color = colors.glassSurface, border = BorderStroke(0.8.dp, colors.glassBorder), modifier = Modifier.fillMaxWidth()) {
                        Text(text = number.toString(), style = MaterialTheme.typography.labelMedium, color = colors.textPrimary, modifier = Modifier.padding(vertical = 10.dp), textAlign = androidx.compose.ui.text.style.TextAlign.Center)
                    }
                }
            }
        }
    }
}

/**
 * Lists bookmarked ayahs, resolved against the loaded surahs. Tapping a row opens that ayah and
 * closes the sheet. The bookmark icon only reports a removal, and the row disappears once the
 * caller passes in an updated key set.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun BookmarkedAyahsBottomSheet(
    surahs: List<Surah>,
    bookmarkedAyahKeys: Set<String>,
    onSelectBookmark: (Int, Int) -> Unit,
    onRemoveBookmark: (Int, Int) -> Unit,
    onDismiss: () -> Unit
) {
    val colors = LocalNoorColors.current
    // Rebuilt whenever the surah list or the key set changes. Results are sorted by surah id, then
    // by ayah number. For example, keys "3:7" and "2:255" display as 2:255 first, then 3:7.
    val entries = remember(surahs, bookmarkedAyahKeys) {
        val byId = surahs.associateBy { it.id }
        // Keys have the form "surahId:ayahNumber"; unknown or malformed keys are skipped.
        bookmarkedAyahKeys.mapNotNull { key ->
            val parts = key.split(":")
            // Parsing example: "2:255" gives surah 2 and ayah 255. "2" has no second part, and
            // "2:x" has a non-numeric ayah, so both are dropped. Any parts after the second are
            // ignored.
            val surahId = parts.getOrNull(0)?.toIntOrNull() ?: return@mapNotNull null
            val ayahNumber = parts.getOrNull(1)?.toIntOrNull() ?: return@mapNotNull null
            val surah = byId[surahId] ?: return@mapNotNull null
            // A key whose surah is not in surahs, or whose ayah number does not exist in that
            // surah, is dropped silently. It does not count toward the total in the header.
            val ayah = surah.ayahs.firstOrNull { it.numberInSurah == ayahNumber } ?: return@mapNotNull null
            Triple(surah, ayah, key)
        }.sortedWith(compareBy({ it.first.id }, { it.second.numberInSurah }))
    }

    ModalBottomSheet(onDismissRequest = onDismiss, containerColor = MaterialTheme.colorScheme.surface) {
        Column(
            modifier = Modifier.fillMaxWidth().padding(horizontal = 20.dp, vertical = 12.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp),
            horizontalAlignment = Alignment.Start
        ) {
            // The count includes only keys that resolved to a real ayah, so it can be lower than
            // the size of bookmarkedAyahKeys.
            Text("الآيات المحفوظة (${entries.size})", style = MaterialTheme.typography.headlineMedium, color = colors.textPrimary)
            if (entries.isEmpty()) {
                Text(
                    "لم تحفظ أي آية بعد. اضغط على أيقونة العلامة المرجعية في أي آية لإضافتها هنا للرجوع السريع.",
                    style = MaterialTheme.typography.bodyMedium,
                    color = colors.textSecondary,
                    modifier = Modifier.padding(vertical = 16.dp)
                )
            } else {
                LazyColumn(
                    modifier = Modifier.fillMaxWidth().heightIn(max = 380.dp),
                    verticalArrangement = Arrangement.spacedBy(10.dp),
                    contentPadding = PaddingValues(bottom = 24.dp)
                ) {
                    // The original key string is the item key. It is unique because it comes from
                    // a Set, and it stays stable while other bookmarks are added or removed.
                    items(entries, key = { it.third }) { (surah, ayah) ->
                        Surface(
                            onClick = { onSelectBookmark(surah.id, ayah.numberInSurah); onDismiss() },
                            modifier = Modifier.fillMaxWidth(),
                            shape = RoundedCornerShape(14.dp),
                            color = colors.glassSurface
                        ) {
                            Row(
                                modifier = Modifier.fillMaxWidth().padding(horizontal = 12.dp),
                                horizontalArrangement = Arrangement.SpaceBetween,
                                verticalAlignment = Alignment.CenterVertically
                            ) {
                                Text(text = "${surah.nameArabic} • ${ayah.numberInSurah}", style = MaterialTheme.typography.titleSmall, color = colors.goldPrimary)
                                // The removal click sits inside a clickable row, but it only
                                // removes the bookmark. It does not select the row or dismiss the
                                // sheet.
                                IconButton(onClick = { onRemoveBookmark(surah.id, ayah.numberInSurah) }) {
                                    Icon(Icons.Rounded.Bookmark, contentDescription = null, tint = colors.goldPrimary)
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}
