/*
 * Builds a meditation screen that pairs a breathing animation and an optional countdown with a
 * rotating list of verses and a screen-dimming overlay. All state lives in remembered Compose
 * state in the one composable, and two LaunchedEffects keyed on the session flag drive the
 * animation and the timer. Starting or pausing the session, picking a duration and moving the dim
 * slider all write that state, and the effects and the layout react to it on recomposition. When
 * the countdown reaches zero, the session stops and the caller's auto-mute callback runs. A share
 * button copies the current verse into a payload, which opens a sheet until it is dismissed.
 */
package com.example.ui.screens

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.BrightnessMedium
import androidx.compose.material.icons.rounded.NavigateBefore
import androidx.compose.material.icons.rounded.NavigateNext
import androidx.compose.material.icons.rounded.Pause
import androidx.compose.material.icons.rounded.PlayArrow
import androidx.compose.material.icons.rounded.Share
import androidx.compose.material.icons.rounded.Timer
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Slider
import androidx.compose.material3.SliderDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.minimumInteractiveComponentSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.example.domain.engine.AmbientSoundState
import com.example.domain.engine.ShareCardPayload
import com.example.ui.components.AmbientSoundControlPill
import com.example.ui.components.ArabicSectionHeader
import com.example.ui.components.LuminousPillBadge
import com.example.ui.components.SanctuaryCard
import com.example.ui.components.ShareCardDesignerSheet
import com.example.ui.theme.LocalNoorColors
import com.example.ui.theme.amiriFontFamily
import kotlinx.coroutines.delay
import java.util.Locale

/**
 * Fixed set of five entries, each holding an ayah text, a reference label and a short note;
 * verseRotationIndex indexes into it and the verse card shows one entry at a time.
 */
private val curatedContemplationVerses = listOf(
    ContemplationVerse("﴿أَلَا بِذِكْرِ اللَّهِ تَطْمَئِنُّ الْقُلُوبُ﴾", "سورة الرعد • الآية ٢٨", "سكينة القلب الحقيقية تنبع من صلة العبد بخالقه واستحضار معيته."),
    ContemplationVerse("﴿وَهُوَ مَعَكُمْ أَيْنَ مَا كُنتُمْ﴾", "سورة الحديد • الآية ٤", "معية علمٍ وإحاطةٍ ولطفٍ تُبدد وحشة الليل ومخاوف النفس."),
    ContemplationVerse("﴿فَإِنَّ مَعَ الْعُسْرِ يُسْرًا ۝ إِنَّ مَعَ الْعُسْرِ يُسْرًا﴾", "سورة الشرح • الآيتان ٥-٦", "الفرج مصاحبٌ للضيق لا ينتظر انتهاءه؛ فاطمئن لوعد الله."),
    ContemplationVerse("﴿أَمَّن يُجِيبُ الْمُضْطَرَّ إِذَا دَعَاهُ وَيَكْشِفُ السُّوءَ﴾", "سورة النمل • الآية ٦٢", "انكسر بين يدي ربك في خلوة السكينة فباب الإجابة مفتوح."),
    ContemplationVerse("﴿وَتَوَكَّلْ عَلَى الْحَيِّ الَّذِي لَا يَمُوتُ﴾", "سورة الفرقان • الآية ٥٨", "تفويض الأمر للحي القيوم يريح العقل من أعباء المستقبل.")
)

/**
 * Duration choices in minutes, shown as selectable options; 0 turns the countdown off so the
 * session runs until paused, and the badge shows an open-session label instead of a time.
 */
private val duskTimerMinutesOptions = listOf(0, 5, 10, 15, 30)

/**
 * Sound state and its mute and soundscape callbacks come from the caller, which owns the audio;
 * this screen only calls onAutoMuteWhenTimerEnds when a timed session runs out. With
 * statusBarPadding true the list gets status-bar insets, a 16dp top padding and a header row; with
 * false it gets 4dp and no header.
 */
@Composable
fun MihrabKhushuScreen(
    ambientSoundState: AmbientSoundState,
    onToggleAmbientMute: () -> Unit,
    onCycleAmbientSoundscape: () -> Unit,
    onAutoMuteWhenTimerEnds: () -> Unit,
    statusBarPadding: Boolean = true
) {
    var meditationSessionActive by remember { mutableStateOf(false) }
    var meditationDurationMinutes by remember { mutableIntStateOf(10) }
    // Seeded once from the initial 10 minutes (600 s); remember does not rerun when
    // meditationDurationMinutes changes, so every code path that changes the duration also
    // rewrites this value.
    var remainingSeconds by remember { mutableIntStateOf(meditationDurationMinutes * 60) }
    // Alpha of the black overlay drawn over the whole screen, kept within 0 to 0.72 by the slider;
    // starts at 0.12, which the label shows as 12%.
    var duskDimLevel by remember { mutableFloatStateOf(0.12f) }
    var verseRotationIndex by remember { mutableIntStateOf(0) }
    var breathPhaseLabel by remember { mutableStateOf("اضغط للبدء في جلسة السكينة") }
    // Non-null only while the share sheet is open; setting it opens the sheet and dismissal sets
    // it back to null.
    var selectedShareVerse by remember { mutableStateOf<ShareCardPayload?>(null) }
    // Drives the breathing circle radius: 0.35 is the resting size, the loop below moves between
    // 1.0 on inhale and 0.25 on exhale.
    val breathScale = remember { Animatable(0.35f) }
    val noorColors = LocalNoorColors.current

    // Inhale, hold, exhale cycle while the session runs; settle back when it stops.
    LaunchedEffect(meditationSessionActive) {
        // Runs whenever the session becomes inactive, including the first composition, so the
        // label is replaced and the circle eases back to the resting 0.35 over 700 ms from
        // wherever the cancelled cycle left it.
        if (!meditationSessionActive) {
            breathPhaseLabel = "تنفّس بعمق وتأمّل الآية بهدوء"
            breathScale.animateTo(0.35f, animationSpec = tween(700))
            return@LaunchedEffect
        }
        // One full cycle takes 4 s in, 2 s hold and 6 s out, 12 s in all. Toggling the session
        // changes the effect key, so Compose cancels this coroutine mid-animation or mid-delay
        // instead of waiting for the condition to be rechecked.
        while (meditationSessionActive) {
            breathPhaseLabel = "شهيق هادئ مع استحضار الطمأنينة..."
            breathScale.animateTo(
                1.0f,
                animationSpec = tween(durationMillis = 4_000, easing = FastOutSlowInEasing)
            )
            breathPhaseLabel = "سكونٌ ووقارٌ في القلب..."
            delay(2_000)
            breathPhaseLabel = "زفيرٌ يُذهب القلق والضيق..."
            breathScale.animateTo(
                0.25f,
                animationSpec = tween(durationMillis = 6_000, easing = FastOutSlowInEasing)
            )
        }
    }

    // Counts down once per second; a duration of 0 means an open session without a timer.
    LaunchedEffect(meditationSessionActive, meditationDurationMinutes) {
        // With an open session the effect ends at once, so remainingSeconds stays as it is and
        // nothing is ever auto-muted.
        if (!meditationSessionActive || meditationDurationMinutes == 0) return@LaunchedEffect
        // Pausing keeps remainingSeconds, so resuming continues from the paused value rather than
        // restarting; e.g. pausing at 07:13 and resuming counts on from 433 s.
        while (meditationSessionActive && remainingSeconds > 0) {
            delay(1_000)
            remainingSeconds -= 1
        }
        // Both the stop and the callback run with no suspension point between them, so the
        // callback still fires even though clearing the flag restarts this effect.
        if (meditationSessionActive && remainingSeconds <= 0) {
            meditationSessionActive = false
            onAutoMuteWhenTimerEnds()
        }
    }

    // The index only changes through the modular arithmetic in the arrow buttons, so it always
    // stays within 0 to 4.
    val activeVerse = curatedContemplationVerses[verseRotationIndex]

    // Children stack in order, so the dim overlay declared after the list is drawn on top of it;
    // TopCenter centres the list once its 720dp width cap is reached.
    Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.TopCenter) {
        LazyColumn(
            modifier = Modifier
                .widthIn(max = 720.dp)
                .fillMaxSize()
                .then(if (statusBarPadding) Modifier.statusBarsPadding() else Modifier),
            contentPadding = PaddingValues(
                start = 20.dp,
                end = 20.dp,
                top = if (statusBarPadding) 16.dp else 4.dp,
                bottom = 112.dp
            ),
            verticalArrangement = Arrangement.spacedBy(16.dp)
        ) {
            // The title row, with its own sound pill, appears only in the status-bar layout.
            if (statusBarPadding) {
                item {
                    ArabicSectionHeader(
                        title = "مِحْرَابُ الْخُشُوع",
                        subtitle = "خلوة تدبر وتنفس هادئ مع مؤقت الغسق الليلي",
                        trailing = {
                            AmbientSoundControlPill(
                                soundState = ambientSoundState,
                                onToggleMute = onToggleAmbientMute,
                                onCycleSoundscape = onCycleAmbientSoundscape,
                                compact = true
                            )
                        }
                    )
                }
            }

            // The card gets the session flag as isActive, so its look follows whether a session is
            // running.
            item {
                SanctuaryCard(
                    modifier = Modifier
                        .fillMaxWidth()
                        .testTag("mihrab_breathing_card"),
                    selected = meditationSessionActive
                ) {
                    Column(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalAlignment = Alignment.CenterHorizontally,
                        verticalArrangement = Arrangement.spacedBy(12.dp)
                    ) {
                        Row(
                            modifier = Modifier.fillMaxWidth(),
                            horizontalArrangement = Arrangement.SpaceBetween,
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            // Locale.US keeps Western digits under an Arabic device locale; 605
                            // seconds gives 605 / 60 = 10 and 605 % 60 = 5, shown as "10:05".
                            val timerLabel = if (meditationDurationMinutes == 0) {
                                "جلسة مفتوحة"
                            } else {
                                "%02d:%02d".format(
                                    Locale.US,
                                    remainingSeconds / 60,
                                    remainingSeconds % 60
                                )
                            }
                            LuminousPillBadge(
                                text = timerLabel,
                                icon = Icons.Rounded.Timer
                            )
                            // Shown whatever statusBarPadding is, so the sound controls are still
                            // there when the header item is left out.
                            AmbientSoundControlPill(
                                soundState = ambientSoundState,
                                onToggleMute = onToggleAmbientMute,
                                onCycleSoundscape = onCycleAmbientSoundscape,
                                compact = true
                            )
                        }
                        // Fixed 216dp square, so the canvas's minDimension is 216dp and the radii
                        // below scale from that.
                        Box(
                            modifier = Modifier.size(216.dp),
                            contentAlignment = Alignment.Center
                        ) {
                            // Reading the Animatable value here makes this composition re-run on
                            // every animation frame, and the canvas lambda draws with the captured
                            // value.
                            val scale = breathScale.value
                            Canvas(modifier = Modifier.fillMaxSize()) {
                                val minDimension = size.minDimension
                                val baseRadius = minDimension * 0.22f
                                // Linear map from scale to radius between 22% and 46% of the side:
                                // at 216dp, scale 0.35 gives 47.52 + 51.84 × 0.35 ≈ 65.7dp, scale
                                // 1.0 gives 99.36dp and the exhale low of 0.25 gives about 60.5dp.
                                val dynamicRadius = baseRadius + (minDimension * 0.46f - baseRadius) * scale
                                // Soft glow reaching 1.18 times the ring radius, fading to
                                // transparent at its edge; its centre alpha rises with scale from
                                // 0.28 at 0 to 0.44 at full inhale.
                                drawCircle(
                                    brush = Brush.radialGradient(
                                        colors = listOf(
                                            noorColors.goldPrimary.copy(alpha = 0.28f + scale * 0.16f),
                                            Color.Transparent
                                        ),
                                        center = center,
                                        radius = dynamicRadius * 1.18f
                                    ),
                                    radius = dynamicRadius * 1.18f
                                )
                                // Outer ring drawn exactly at the animated radius with a 2dp
                                // stroke.
                                drawCircle(
                                    color = noorColors.emeraldAccent.copy(alpha = 0.48f),
                                    radius = dynamicRadius,
                                    style = Stroke(width = 2.dp.toPx())
                                )
                                // Inner ring at 65% of the outer radius, so both rings grow and
                                // shrink together.
                                drawCircle(
                                    color = noorColors.goldSoft.copy(alpha = 0.6f),
                                    radius = dynamicRadius * 0.65f,
                                    style = Stroke(width = 1.4.dp.toPx())
                                )
                            }
                            Text(
                                text = if (meditationSessionActive) "خشوع" else "سكون",
                                color = noorColors.goldPrimary,
                                fontWeight = FontWeight.Bold,
                                style = MaterialTheme.typography.headlineMedium.copy(
                                    fontFamily = amiriFontFamily
                                )
                            )
                        }
                        Text(
                            text = breathPhaseLabel,
                            color = noorColors.textPrimary,
                            textAlign = TextAlign.Center,
                            style = MaterialTheme.typography.titleMedium
                        )
                        // A session that ran out leaves remainingSeconds at 0, so the next start
                        // reloads the full duration, e.g. 5 minutes gives 300 s. A paused session
                        // with time left resumes without reset. The minutes > 0 check leaves open
                        // sessions alone.
                        Button(
                            onClick = {
                                val startingFresh =
                                    !meditationSessionActive &&
                                        meditationDurationMinutes > 0 &&
                                        remainingSeconds <= 0
                                if (startingFresh) {
                                    remainingSeconds = meditationDurationMinutes * 60
                                }
                                meditationSessionActive = !meditationSessionActive
                            },
                            modifier = Modifier
                                .minimumInteractiveComponentSize()
                                .testTag("mihrab_toggle_session_button"),
                            shape = CircleShape,
                            colors = ButtonDefaults.buttonColors(
                                containerColor = noorColors.goldPrimary,
                                contentColor = MaterialTheme.colorScheme.onPrimary
                            )
                        ) {
                            // No contentDescription because the text next to it already labels the
                            // button for accessibility.
                            Icon(
                                imageVector = if (meditationSessionActive) {
                                    Icons.Rounded.Pause
                                } else {
                                    Icons.Rounded.PlayArrow
                                },
                                contentDescription = null
                            )
                            Spacer(modifier = Modifier.width(6.dp))
                            Text(
                                text = if (meditationSessionActive) {
                                    "إيقاف الجلسة مؤقتاً"
                                } else {
                                    "بدء جلسة التدبر والتنفس"
                                },
                                style = MaterialTheme.typography.labelLarge
                            )
                        }
                    }
                }
            }

            // Shows the entry at verseRotationIndex, with arrows to step through the list and a
            // button to share the current one.
            item {
                SanctuaryCard(modifier = Modifier.fillMaxWidth()) {
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.SpaceBetween,
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        LuminousPillBadge(text = activeVerse.surahRef)
                        Row(
                            verticalAlignment = Alignment.Top,
                            horizontalArrangement = Arrangement.Start
                        ) {
                            // Adding the list size before taking the remainder keeps the result
                            // non-negative, since Kotlin's % keeps the sign of the dividend: from
                            // index 0 this gives (0 - 1 + 5) % 5 = 4, wrapping to the last entry.
                            IconButton(
                                onClick = {
                                    verseRotationIndex = (
                                        verseRotationIndex - 1 +
                                            curatedContemplationVerses.size
                                        ) % curatedContemplationVerses.size
                                },
                                modifier = Modifier.minimumInteractiveComponentSize()
                            ) {
                                Icon(
                                    imageVector = Icons.Rounded.NavigateNext,
                                    contentDescription = "الآية السابقة",
                                    tint = noorColors.textPrimary
                                )
                            }
                            // Wraps forward: from index 4 this gives 5 % 5 = 0.
                            IconButton(
                                onClick = {
                                    verseRotationIndex = (verseRotationIndex + 1) % curatedContemplationVerses.size
                                },
                                modifier = Modifier.minimumInteractiveComponentSize()
                            ) {
                                Icon(
                                    imageVector = Icons.Rounded.NavigateBefore,
                                    contentDescription = "الآية التالية",
                                    tint = noorColors.textPrimary
                                )
                            }
                            // Builds the payload from the verse shown at click time, so moving to
                            // another verse while the sheet is open does not change what is being
                            // shared.
                            IconButton(
                                onClick = {
                                    selectedShareVerse = ShareCardPayload(
                                        categoryLabel = "تدبر من محراب الخشوع",
                                        mainTextArabic = activeVerse.ayahText,
                                        attributionArabic = activeVerse.surahRef,
                                        reflectionHint = activeVerse.tafsirHint
                                    )
                                },
                                modifier = Modifier
                                    .minimumInteractiveComponentSize()
                                    .testTag("mihrab_share_verse_button")
                            ) {
                                Icon(
                                    imageVector = Icons.Rounded.Share,
                                    contentDescription = "مشاركة الآية",
                                    tint = noorColors.goldPrimary
                                )
                            }
                        }
                    }
                    Spacer(modifier = Modifier.height(8.dp))
                    Text(
                        text = activeVerse.ayahText,
                        modifier = Modifier.fillMaxWidth(),
                        color = noorColors.goldPrimary,
                        textAlign = TextAlign.Center,
                        style = MaterialTheme.typography.headlineSmall.copy(
                            fontFamily = amiriFontFamily
                        )
                    )
                    Spacer(modifier = Modifier.height(8.dp))
                    Text(
                        text = activeVerse.tafsirHint,
                        modifier = Modifier.fillMaxWidth(),
                        color = noorColors.textSecondary,
                        textAlign = TextAlign.Center,
                        style = MaterialTheme.typography.bodyMedium
                    )
                }
            }

            // Duration picker and dim control; the duration chosen here is the same value the
            // breathing card's countdown uses.
            item {
                SanctuaryCard(modifier = Modifier.fillMaxWidth()) {
                    Text(
                        text = "مؤقت الغسق لإطفاء الصوت تلقائياً",
                        color = noorColors.textPrimary,
                        style = MaterialTheme.typography.titleMedium
                    )
                    Spacer(modifier = Modifier.height(8.dp))
                    LazyRow(
                        horizontalArrangement = Arrangement.spacedBy(8.dp)
                    ) {
                        // Picking an option resets the countdown to the full new length even
                        // mid-session, and because meditationDurationMinutes is a key of the
                        // countdown effect, the effect restarts with the new value; picking 0 also
                        // sets remainingSeconds to 0.
                        items(duskTimerMinutesOptions) { durationOption ->
                            DuskTimerOption(
                                durationMinutes = durationOption,
                                isSelected = meditationDurationMinutes == durationOption,
                                colors = noorColors,
                                onSelected = {
                                    meditationDurationMinutes = durationOption
                                    remainingSeconds = durationOption * 60
                                }
                            )
                        }
                    }
                    Spacer(modifier = Modifier.height(12.dp))
                    Row(
                        verticalAlignment = Alignment.CenterVertically,
                        horizontalArrangement = Arrangement.spacedBy(8.dp)
                    ) {
                        Icon(
                            imageVector = Icons.Rounded.BrightnessMedium,
                            contentDescription = "تخفيت الإضاءة الليلية",
                            modifier = Modifier.size(18.dp),
                            tint = noorColors.goldPrimary
                        )
                        // Converts the 0 to 0.72 alpha to a whole percentage, truncating, so the
                        // label tops out at 72%.
                        Text(
                            text = "تعتيم الغسق: ${(duskDimLevel * 100).toInt()}%",
                            color = noorColors.textPrimary,
                            style = MaterialTheme.typography.labelLarge
                        )
                    }
                    // The valueRange already bounds the slider, and coerceIn bounds the stored
                    // value as well.
                    Slider(
                        value = duskDimLevel,
                        onValueChange = { duskDimLevel = it.coerceIn(0f, 0.72f) },
                        modifier = Modifier.testTag("mihrab_dim_slider"),
                        valueRange = 0f..0.72f,
                        colors = SliderDefaults.colors(
                            thumbColor = noorColors.goldPrimary,
                            activeTrackColor = noorColors.goldPrimary,
                            inactiveTrackColor = noorColors.subtleDivider
                        )
                    )
                }
            }
        }

        // Below 0.01 the overlay is left out instead of drawing a nearly invisible layer. The Box
        // has only a background and no pointer handling, so taps still reach the list underneath.
        if (duskDimLevel > 0.01f) {
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .background(Color.Black.copy(alpha = duskDimLevel))
            )
        }
    }

    // Composed outside the Box, so it is not under the dim overlay; closing it clears
    // selectedShareVerse, which removes the sheet on the next recomposition.
    selectedShareVerse?.let { payload ->
        ShareCardDesignerSheet(
            payload = payload,
            onDismiss = { selectedShareVerse = null }
        )
    }
}
