/*
 * Renders a four-tab dhikr hub: a header with ambient sound controls, a reminders button and a tab
 * switcher, then a crossfading content area that swaps between the tasbih counter, the adhkar
 * list, the floating overlay settings and the mihrab screen. The count, target, selected preset,
 * sound and overlay settings are all held by the caller and reach this code as values and
 * callbacks. The only state kept here is the selected tab index, plus UI-only animation, swipe and
 * filter state inside the counter tab. A tap on the sphere launches the suspending onTapDhikr, and
 * haptics fire only when that call reports the tap was counted.
 */
package com.example.ui.screens

import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.Spring
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.spring
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.togetherWith
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.detectHorizontalDragGestures
import androidx.compose.foundation.interaction.MutableInteractionSource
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
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.AutoAwesome
import androidx.compose.material.icons.rounded.Layers
import androidx.compose.material.icons.rounded.RadioButtonChecked
import androidx.compose.material.icons.rounded.Refresh
import androidx.compose.material.icons.rounded.SelfImprovement
import androidx.compose.material.icons.rounded.Swipe
import androidx.compose.material3.FilterChip
import androidx.compose.material3.FilterChipDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.minimumInteractiveComponentSize
import androidx.compose.runtime.*
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalHapticFeedback
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.example.data.local.CuratedIslamicRepository
import com.example.domain.engine.AmbientSoundState
import com.example.domain.model.DhikrCategory
import com.example.domain.model.DhikrPreset
import com.example.domain.model.OverlayCustomizationSettings
import com.example.ui.components.AmbientSoundControlPill
import com.example.ui.components.ArabicSectionHeader
import com.example.ui.components.LuminousPillBadge
import com.example.ui.components.NoorSegmentedTabs
import com.example.ui.components.SanctuaryCard
import com.example.ui.components.RemindersBadgeButton
import com.example.ui.theme.amiriFontFamily
import com.example.ui.theme.LocalNoorColors
import kotlinx.coroutines.launch

/**
 * Hub entry point. It forwards every callback unchanged to the tab that uses it. The ambient mute
 * and cycle callbacks go both to the header pill and to the mihrab tab, so both drive the one
 * ambientSoundState owned by the caller. initialTab is clamped before use, so any integer is
 * accepted.
 */
@Composable
fun DhikrSphereScreen(
    selectedDhikrId: String,
    count: Int,
    target: Int,
    totalCount: Int,
    reminderCount: Int,
    ambientSoundState: AmbientSoundState,
    onToggleAmbientMute: () -> Unit,
    onCycleAmbientSoundscape: () -> Unit,
    onAutoMuteWhenTimerEnds: () -> Unit,
    onOpenReminders: () -> Unit,
    onTapDhikr: suspend () -> Boolean,
    onReset: () -> Unit,
    onSelectPreset: (DhikrPreset) -> Unit,
    onSelectTarget: (Int) -> Unit,
    overlaySettings: OverlayCustomizationSettings,
    onSelectOverlayStyle: (Int) -> Unit,
    onSetOverlayOpacity: (Float) -> Unit,
    onSetOverlayFontSize: (Float) -> Unit,
    onSetOverlayDuration: (Int) -> Unit,
    onSetOverlayRepeatInterval: (Int) -> Unit,
    onSetOverlayHaptic: (Boolean) -> Unit,
    onLaunchLiveOverlay: () -> Unit,
    onStopLiveOverlay: () -> Unit,
    initialTab: Int = 0,
    hapticEnabled: Boolean = true,
    onTabSelected: (Int) -> Unit
) {
    // rememberSaveable keeps the tab across configuration changes. The clamp to 0..3 matches the
    // four tabs, so an initialTab of 7 opens tab 3 and -1 opens tab 0.
    var selectedTab by rememberSaveable { mutableIntStateOf(initialTab.coerceIn(0, 3)) }
    // The saveable initializer runs only once, so this effect is what applies a later initialTab.
    // It runs on first composition and again whenever initialTab changes, each time resetting
    // selectedTab to the clamped value. Tabs the user picks are handed back through
    // onTabSelected, so a recreated screen comes back on the user's tab.
    LaunchedEffect(initialTab) {
        selectedTab = initialTab.coerceIn(0, 3)
    }

    // Built once, with no keys. List order is the tab index used by the when below: 0 counter, 1
    // adhkar, 2 floating overlay, 3 mihrab.
    val tabs = remember {
        listOf(
            "مسبحة النور" to Icons.Rounded.RadioButtonChecked,
            "الأذكار المأثورة" to Icons.Rounded.AutoAwesome,
            "الجزيرة العائمة" to Icons.Rounded.Layers,
            "محراب الخشوع" to Icons.Rounded.SelfImprovement
        )
    }

    // statusBarsPadding keeps the header below the status bar. The header is capped at 760 dp
    // wide, and the content Box below takes all remaining height through weight(1f).
    Column(
        modifier = Modifier
            .fillMaxSize()
            .statusBarsPadding(),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // Header with sound controls, reminders and the tab switcher
        Column(
            modifier = Modifier
                .widthIn(max = 760.dp)
                .fillMaxWidth()
                .padding(horizontal = 20.dp)
                .padding(top = 14.dp, bottom = 10.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
            horizontalAlignment = Alignment.Start
        ) {
            // The subtitle concatenates totalCount onto a fixed string, so the header recomposes
            // whenever the running total changes.
            ArabicSectionHeader(
                title = "عَالَم الذِّكْر",
                subtitle = "التسبيح الحي، الأذكار، الجزيرة العائمة والمحراب • المجموع: " + totalCount
            ) {
                // Trailing slot of the section header: the sound pill and the reminders button sit
                // side by side, 6 dp apart.
                Row(horizontalArrangement = Arrangement.spacedBy(6.dp), verticalAlignment = Alignment.CenterVertically) {
                    // The pill receives the same mute and
                    // soundscape-cycle callbacks that the mihrab tab gets below.
                    AmbientSoundControlPill(
                        soundState = ambientSoundState,
                        onToggleMute = onToggleAmbientMute,
                        onCycleSoundscape = onCycleAmbientSoundscape
                    )
                    // reminderCount and the click are passed through untouched. Opening reminders
                    // is left entirely to the caller.
                    RemindersBadgeButton(
                        count = reminderCount,
                        onClick = onOpenReminders
                    )
                }
            }

            // Selecting a tab writes straight to selectedTab, and the AnimatedContent below keys
            // on that value.
            NoorSegmentedTabs(
                tabs = tabs,
                selectedIndex = selectedTab,
                onSelectTab = {
                    selectedTab = it
                    onTabSelected(it)
                },
                tag = "dhikr_hub_tab"
            )
        }

        // Tab content area
        Box(modifier = Modifier.weight(1f).fillMaxWidth(), contentAlignment = Alignment.TopStart) {
            // The new tab fades in over 240 ms while the old one fades out over 180 ms, so both
            // are composed during the switch. The outgoing tab is disposed afterwards, and state
            // it kept with plain remember is lost. Any index other than 0, 1 or 2 falls through to
            // the mihrab screen.
            AnimatedContent(
                targetState = selectedTab,
                transitionSpec = {
                    fadeIn(animationSpec = tween(240)) togetherWith fadeOut(animationSpec = tween(180))
                },
                label = "dhikr_hub_content"
            ) { tabIndex ->
                when (tabIndex) {
                    // Counter tab. Its floating-island card sets selectedTab to 2 here and hands
                    // the tab back as the tab row does.
                    0 -> TasbihSphereContent(
                        selectedDhikrId = selectedDhikrId,
                        count = count,
                        target = target,
                        hapticEnabled = hapticEnabled,
                        onTapDhikr = onTapDhikr,
                        onReset = onReset,
                        onSelectPreset = onSelectPreset,
                        onSelectTarget = onSelectTarget,
                        onOpenFloatingAthkar = {
                            selectedTab = 2
                            onTabSelected(2)
                        }
                    )
                    // Shown without its own status-bar padding and header row, since the hub
                    // header is already above the content.
                    1 -> MorningEveningAdhkarScreen(
                        edgeToEdge = false
                    )
                    // Every overlay setting and setter is forwarded as is, and the launch and stop
                    // callbacks are handed over unchanged. showHeader is false, with the hub
                    // header already above the content.
                    2 -> FloatingAthkarScreen(
                        overlaySettings = overlaySettings,
                        onSelectStyle = onSelectOverlayStyle,
                        onSetOpacity = onSetOverlayOpacity,
                        onSetFontSize = onSetOverlayFontSize,
                        onSetDuration = onSetOverlayDuration,
                        onSetRepeatInterval = onSetOverlayRepeatInterval,
                        onSetHaptic = onSetOverlayHaptic,
                        onLaunchLiveOverlay = onLaunchLiveOverlay,
                        onStopLiveOverlay = onStopLiveOverlay,
                        showHeader = false
                    )
                    else -> MihrabKhushuScreen(
                        ambientSoundState = ambientSoundState,
                        onToggleAmbientMute = onToggleAmbientMute,
                        onCycleAmbientSoundscape = onCycleAmbientSoundscape,
                        onAutoMuteWhenTimerEnds = onAutoMuteWhenTimerEnds,
                        statusBarPadding = false
                    )
                }
            }
        }
    }
}

/**
 * Counter tab. The sphere shows count against target, and tapping it counts through the caller.
 * Horizontal swipes and preset chips change the selected preset, filtered by an optional category.
 * Count, target and preset id all come from the caller, so every change appears only once the
 * caller recomposes this with new values.
 */
@Composable
private fun TasbihSphereContent(
    selectedDhikrId: String,
    count: Int,
    target: Int,
    hapticEnabled: Boolean,
    onTapDhikr: suspend () -> Boolean,
    onReset: () -> Unit,
    onSelectPreset: (DhikrPreset) -> Unit,
    onSelectTarget: (Int) -> Unit,
    onOpenFloatingAthkar: () -> Unit
) {
    val colors = LocalNoorColors.current
    val hapticFeedback = LocalHapticFeedback.current
    // This scope is tied to this composable, so the tap coroutines launched from it are cancelled
    // when the tab leaves composition.
    val scope = rememberCoroutineScope()
    // null means no category filter is chosen. Because this uses plain remember, the filter resets
    // whenever the tab is recreated, for example after switching away and back.
    var selectedCategory by remember { mutableStateOf<DhikrCategory?>(null) }
    // Recomputed only when the category changes. The result feeds both the swipe switching and the
    // preset chip row.
    val categoryPresets = remember(selectedCategory) {
        CuratedIslamicRepository.dhikrPresetsForCategory(selectedCategory)
    }
    // An id that matches no preset falls back to the first one, so the header always has text to
    // show. first() throws on an empty list, so dhikrPresets must not be empty.
    val preset = remember(selectedDhikrId) { 
        CuratedIslamicRepository.dhikrPresets.find { it.id == selectedDhikrId } ?: CuratedIslamicRepository.dhikrPresets.first() 
    }

    // Moves the selection by [step] positions, wrapping around; falls back to all presets when the list is empty.
    fun switchPresetByStep(
        presets: List<DhikrPreset>,
        onSelectPreset: (DhikrPreset) -> Unit,
        currentPreset: DhikrPreset,
        step: Int
    ) {
        // An empty category list makes the cycle use the full preset list instead. This also keeps
        // the modulo below from dividing by zero.
        val safePresets = presets.ifEmpty { CuratedIslamicRepository.dhikrPresets }
        // If the current preset is not in the list, for example one picked under another category,
        // indexOfFirst returns -1. The coerce turns that into 0, so a step of +1 lands on index 1.
        val currentIndex = safePresets.indexOfFirst { it.id == currentPreset.id }.coerceAtLeast(0)
        // Adding size keeps the dividend non-negative for backward steps. With size 5 at index 0
        // and step -1, the result is (0 - 1 + 5) % 5 = 4, the last item. The wrap is exact only
        // for |step| <= size, and the only callers pass ±1.
        val nextIndex = (currentIndex + step + safePresets.size) % safePresets.size
        // This only asks the caller to select. The preset shown changes only when a new
        // selectedDhikrId comes back.
        onSelectPreset(safePresets[nextIndex])
    }

    // The target is coerced to at least 1, so a zero target cannot divide by zero. The ratio is
    // clamped to 0..1: count 11 of 33 gives 0.333, and count 50 of 33 gives 1.0, a full ring. A
    // spring then carries the ring toward that value.
    val progress by animateFloatAsState(
        targetValue = (count.toFloat() / target.coerceAtLeast(1).toFloat()).coerceIn(0f, 1f),
        animationSpec = spring(dampingRatio = 0.8f, stiffness = 260f),
        label = "dhikr_progress"
    )
    // Scale factor for the sphere box, resting at 1. Each tap dips it and springs it back.
    val pulseScale = remember { Animatable(1f) }
    // One Animatable per tap, kept in a snapshot list so rapid taps draw overlapping rings. Adding
    // or removing an entry triggers recomposition, because the list is read during composition
    // below.
    val ripplePhases = remember { mutableStateListOf<Animatable<Float, AnimationVector1D>>() }
    // Pixels dragged horizontally in the current gesture. It is zeroed on drag start, end and
    // cancel, so each swipe is judged on its own.
    var swipeOffset by remember { mutableFloatStateOf(0f) }
    val infiniteTransition = rememberInfiniteTransition(label = "sphere_breath")
    // Scale for the outer glow only. It runs 0.94 to 1.07 over 3.2 s, then reverses, giving a 6.4
    // s full breath cycle.
    val breathScale by infiniteTransition.animateFloat(
        initialValue = 0.94f,
        targetValue = 1.07f,
        animationSpec = infiniteRepeatable(
            animation = tween(3_200, easing = FastOutSlowInEasing),
            repeatMode = RepeatMode.Reverse
        ),
        label = "ambient_breath"
    )

    Box(
        modifier = Modifier.fillMaxSize(),
        contentAlignment = Alignment.TopCenter
    ) {
        // The list is capped at 720 dp and centred by the parent Box. Items are spaced 16 dp
        // apart, with extra padding below the last card.
        LazyColumn(
            modifier = Modifier
                .widthIn(max = 720.dp)
                .fillMaxSize(),
            contentPadding = PaddingValues(start = 20.dp, top = 6.dp, end = 20.dp, bottom = 112.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp)
        ) {
            item {
                // The pointerInput keys restart the gesture detector whenever the filtered list or
                // the current preset changes. Without them, the drag-end lambda would keep
                // switching relative to a stale preset and list.
                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = 8.dp, vertical = 4.dp)
                        .pointerInput(categoryPresets, preset.id) {
                            // Horizontal swipe switches to the previous or next preset
                            detectHorizontalDragGestures(
                                onDragStart = { swipeOffset = 0f },
                                onDragEnd = {
                                    val threshold = 64.dp.toPx()
                                    when {
                                        // A drag left of at least 64 dp (a negative offset) moves
                                        // to the next preset, and a drag right of the same
                                        // distance moves to the previous one. Shorter drags change
                                        // nothing. At a density of 2.75, the threshold is 176 px.
                                        swipeOffset <= -threshold -> switchPresetByStep(categoryPresets, onSelectPreset, preset, 1)
                                        swipeOffset >= threshold -> switchPresetByStep(categoryPresets, onSelectPreset, preset, -1)
                                    }
                                    swipeOffset = 0f
                                },
                                onDragCancel = { swipeOffset = 0f },
                                onHorizontalDrag = { change, dragAmount ->
                                    change.consume()
                                    swipeOffset += dragAmount
                                }
                            )
                        },
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    // The preset's Arabic text, virtue line and source badge are read from the
                    // resolved preset, so they follow selectedDhikrId.
                    Text(
                        text = preset.textArabic,
                        modifier = Modifier.fillMaxWidth(),
                        style = MaterialTheme.typography.headlineLarge.copy(fontFamily = amiriFontFamily),
                        color = colors.goldPrimary,
                        textAlign = TextAlign.Center
                    )
                    Spacer(modifier = Modifier.height(6.dp))
                    Text(
                        text = preset.virtueArabic,
                        modifier = Modifier.fillMaxWidth(),
                        style = MaterialTheme.typography.bodyMedium,
                        color = colors.textSecondary,
                        textAlign = TextAlign.Center
                    )
                    Spacer(modifier = Modifier.height(6.dp))
                    Row(
                        horizontalArrangement = Arrangement.spacedBy(8.dp),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        LuminousPillBadge(
                            text = preset.sourceArabic,
                            containerColor = colors.emeraldSoftContainer.copy(alpha = 0.7f),
                            contentColor = colors.emeraldAccent
                        )
                        // A static hint badge shown next to the source badge.
                        LuminousPillBadge(
                            text = "اسحب للتبديل",
                            icon = Icons.Rounded.Swipe
                        )
                    }
                }
            }

            item {
                Column(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    // 284 dp tap target. pulseScale is read inside graphicsLayer, so the pulse
                    // animates the layer without recomposing the box. The circular clip also trims
                    // any glow or ripple drawn past the box edge.
                    Box(
                        modifier = Modifier
                            .size(284.dp)
                            .graphicsLayer {
                                scaleX = pulseScale.value
                                scaleY = pulseScale.value
                            }
                            .clip(CircleShape)
                            .semantics {
                                // The description carries the live count and target, so
                                // accessibility services read the current values.
                                contentDescription = "كرة الذكر التفاعلية، العدد الحالي ${count} من ${target}"
                            }
                            .clickable(
                                interactionSource = remember { MutableInteractionSource() },
                                indication = null,
                                role = Role.Button,
                                onClick = {
                                    scope.launch {
                                        // Counting, pulse and ripple run in three separate
                                        // coroutines, so the animations start at once without
                                        // waiting on the suspending count. Haptics fire only when
                                        // the count succeeded and haptics are enabled. A tap
                                        // reported as not counted still pulses and ripples.
                                        val counted = onTapDhikr()
                                        if (counted && hapticEnabled) {
                                            hapticFeedback.performHapticFeedback(HapticFeedbackType.LongPress)
                                        }
                                    }
                                    scope.launch {
                                        // The sphere shrinks to 0.96 with a medium spring, then
                                        // returns to 1 with a softer one. A new tap's animateTo
                                        // cancels the running animation on the same Animatable, so
                                        // the earlier coroutine stops and the latest tap takes
                                        // over.
                                        pulseScale.animateTo(0.96f, spring(stiffness = Spring.StiffnessMedium))
                                        pulseScale.animateTo(1f, spring(stiffness = Spring.StiffnessLow))
                                    }
                                    scope.launch {
                                        // Each ripple animates from 0 to 1 with the default
                                        // spring, then removes itself. If the scope is cancelled
                                        // first, the removal is skipped, but the list is discarded
                                        // along with the composition.
                                        val ripple = Animatable(0f)
                                        ripplePhases.add(ripple)
                                        ripple.animateTo(1f)
                                        ripplePhases.remove(ripple)
                                    }
                                }
                            )
                            .testTag("dhikr_sphere_button"),
                        contentAlignment = Alignment.Center
                    ) {
                        // The surface colour is read here because MaterialTheme is available only
                        // in composable code, not inside the draw lambda. Mapping the ripple
                        // values here makes every ripple frame recompose and redraw.
                        val surfaceColor = MaterialTheme.colorScheme.surface
                        val rippleValues = ripplePhases.map { it.value }
                        Canvas(modifier = Modifier.fillMaxSize()) {
                            // The ring radius is 42% of the shorter side. For the 284 dp box, that
                            // gives about 119 dp, with a 10 dp stroke.
                            val center = Offset(x = size.width / 2f, y = size.height / 2f)
                            val sideMin = size.minDimension
                            val progressRadius = sideMin * 0.42f
                            val strokeWidth = 10.dp.toPx()

                            // The glow radius is half the side times breathScale. At 1.07 this
                            // reaches about 152 dp, and the clip cuts it at the 142 dp box edge.
                            drawCircle(
                                brush = Brush.radialGradient(
                                    colors = listOf(colors.goldPrimary.copy(alpha = 0.30f), Color.Transparent),
                                    center = center,
                                    radius = sideMin * 0.5f * breathScale
                                ),
                                center = center,
                                radius = sideMin * 0.5f * breathScale
                            )

                            // At phase 0, a ripple sits at 0.72 of the ring radius, alpha 0.58,
                            // 2.8 dp wide. At phase 1 it reaches 1.24 of the radius (about 148 dp,
                            // clipped), alpha 0, 1.3 dp wide. This makes each ripple grow, thin
                            // and fade out.
                            rippleValues.forEach { phase ->
                                drawCircle(
                                    color = colors.goldSoft.copy(alpha = (1f - phase) * 0.58f),
                                    center = center,
                                    radius = progressRadius * (0.72f + phase * 0.52f),
                                    style = Stroke(width = (2.8f - phase * 1.5f).dp.toPx())
                                )
                            }

                            // The full grey track is drawn before the arc, so the unfilled part of
                            // the ring stays visible.
                            drawCircle(
                                color = colors.subtleDivider,
                                center = center,
                                radius = progressRadius,
                                style = Stroke(width = strokeWidth)
                            )

                            // The arc starts at 12 o'clock (-90 degrees) and sweeps clockwise by
                            // progress times 360, so progress 0.5 ends at 6 o'clock. Its bounding
                            // square is centred on the ring radius, which makes it overlay the
                            // track exactly.
                            drawArc(
                                brush = Brush.sweepGradient(
                                    listOf(colors.goldPrimary, colors.emeraldAccent, colors.goldSoft, colors.goldPrimary)
                                ),
                                startAngle = -90f,
                                sweepAngle = progress * 360f,
                                useCenter = false,
                                topLeft = Offset(center.x - progressRadius, center.y - progressRadius),
                                size = Size(progressRadius * 2f, progressRadius * 2f),
                                style = Stroke(width = strokeWidth, cap = StrokeCap.Round)
                            )

                            // The inner sphere is 0.8 of the ring radius. Its gradient centre sits
                            // 22% of the sphere radius above the middle, which places the lighter
                            // spot near the top. A thin rim stroke is drawn next.
                            val sphereRadius = progressRadius * 0.8f
                            drawCircle(
                                brush = Brush.radialGradient(
                                    colors = listOf(colors.goldPrimary.copy(alpha = 0.24f), surfaceColor.copy(alpha = 0.94f)),
                                    center = Offset(center.x, center.y - sphereRadius * 0.22f),
                                    radius = sphereRadius * 1.25f
                                ),
                                center = center,
                                radius = sphereRadius
                            )
                            drawCircle(
                                color = colors.goldPrimary.copy(alpha = 0.42f),
                                center = center,
                                radius = sphereRadius,
                                style = Stroke(width = 1.2.dp.toPx())
                            )
                        }

                        // Composed after the Canvas, so the count text draws on top of the sphere.
                        Column(horizontalAlignment = Alignment.CenterHorizontally) {
                            Text(
                                text = count.toString(),
                                style = MaterialTheme.typography.displayLarge,
                                color = colors.goldPrimary,
                                fontWeight = FontWeight.Bold
                            )
                            Text(
                                text = "من $target",
                                style = MaterialTheme.typography.titleMedium,
                                color = colors.textSecondary
                            )
                            Spacer(modifier = Modifier.height(4.dp))
                            Text(
                                text = "اضغط للتسبيح",
                                style = MaterialTheme.typography.labelMedium,
                                color = colors.textSecondary.copy(alpha = 0.82f)
                            )
                        }
                    }

                    Spacer(modifier = Modifier.height(12.dp))

                    // Fixed target choices. A chip shows as selected only when the target equals
                    // its value exactly, so a target set elsewhere, such as 50, leaves none
                    // selected.
                    Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.CenterVertically) {
                        listOf(33, 99, 100).forEach { targetValue ->
                            FilterChip(
                                selected = target == targetValue,
                                onClick = { onSelectTarget(targetValue) },
                                label = {
                                    Text(targetValue.toString(), style = MaterialTheme.typography.labelLarge)
                                },
                                modifier = Modifier.testTag("dhikr_target_$targetValue"),
                                colors = FilterChipDefaults.filterChipColors(
                                    selectedContainerColor = colors.goldPrimary.copy(alpha = 0.2f),
                                    selectedLabelColor = colors.goldPrimary
                                )
                            )
                        }

                        // Reset is wired straight to onReset with no confirmation. The surface
                        // only adds the circular glass frame.
                        Surface(
                            shape = CircleShape,
                            color = colors.glassSurface,
                            border = BorderStroke(1.dp, colors.glassBorder)
                        ) {
                            IconButton(
                                onClick = onReset,
                                modifier = Modifier
                                    .minimumInteractiveComponentSize()
                                    .testTag("dhikr_reset_button")
                            ) {
                                Icon(
                                    imageVector = Icons.Rounded.Refresh,
                                    contentDescription = "تصفير العداد",
                                    tint = colors.textPrimary
                                )
                            }
                        }
                    }
                }
            }

            // Category chips filter the preset chips below. Choosing a category changes only which
            // presets are listed, not the current selection.
            item {
                Text(
                    text = "تبديل الذكر",
                    style = MaterialTheme.typography.titleLarge,
                    color = colors.textPrimary
                )
                Spacer(modifier = Modifier.height(8.dp))
                LazyRow(
                    contentPadding = PaddingValues(vertical = 2.dp),
                    horizontalArrangement = Arrangement.spacedBy(8.dp)
                ) {
                    // Clears the filter by setting the category back to null.
                    item {
                        FilterChip(
                            selected = selectedCategory == null,
                            onClick = { selectedCategory = null },
                            label = { Text("الكل") }
                        )
                    }
                    // Five categories are listed explicitly and keyed by enum name. Each label
                    // shows the raw enum name.
                    items(
                        listOf(
                            DhikrCategory.MORNING,
                            DhikrCategory.EVENING,
                            DhikrCategory.TASBIH,
                            DhikrCategory.ISTIGHFAR,
                            DhikrCategory.DUA
                        ),
                        key = { it.name }
                    ) { category ->
                        FilterChip(
                            selected = selectedCategory == category,
                            onClick = { selectedCategory = category },
                            label = { Text(category.name) }
                        )
                    }
                }
                Spacer(modifier = Modifier.height(8.dp))
                LazyRow(
                    contentPadding = PaddingValues(vertical = 2.dp),
                    horizontalArrangement = Arrangement.spacedBy(10.dp)
                ) {
                    // Keys are preset ids, which must be unique within the list for LazyRow. If
                    // the selected preset is outside the chosen category, no chip here appears
                    // selected.
                    items(categoryPresets, key = { it.id }) { item ->
                        FilterChip(
                            selected = item.id == preset.id,
                            onClick = { onSelectPreset(item) },
                            label = { Text(item.textArabic) },
                            colors = FilterChipDefaults.filterChipColors(
                                selectedContainerColor = colors.goldPrimary.copy(alpha = 0.2f),
                                selectedLabelColor = colors.goldPrimary
                            )
                        )
                    }
                }
            }

            item {
                // Tapping the card calls onOpenFloatingAthkar, which in the hub switches to the
                // floating overlay tab.
                SanctuaryCard(
                    modifier = Modifier
                        .fillMaxWidth()
                        .testTag("dhikr_open_floating_athkar_card"),
                    onClick = onOpenFloatingAthkar,
                    selected = false
                ) {
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.spacedBy(12.dp),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        Surface(
                            modifier = Modifier.size(42.dp),
                            shape = CircleShape,
                            color = colors.goldPrimary.copy(alpha = 0.16f)
                        ) {
                            Box(contentAlignment = Alignment.Center) {
                                Icon(
                                    imageVector = Icons.Rounded.Layers,
                                    contentDescription = null,
                                    modifier = Modifier.size(20.dp),
                                    tint = colors.goldPrimary
                                )
                            }
                        }
                        Column(
                            modifier = Modifier.weight(1f),
                            horizontalAlignment = Alignment.Start
                        ) {
                            // Two-line text beside the icon. The column takes the remaining width
                            // through weight, so long titles wrap instead of pushing the icon out.
                            Text(
                                text = "الجزيرة العائمة للأذكار (٣٠ نمطاً)",
                                color = colors.textPrimary,
                                fontWeight = FontWeight.Bold,
                                style = MaterialTheme.typography.titleMedium
                            )
                            Text(
                                text = "جرّب الجزيرة التفاعلية فوق التطبيقات مباشرة",
                                color = colors.textSecondary,
                                style = MaterialTheme.typography.bodySmall
                            )
                        }
                    }
                }
            }
        }
    }
}
