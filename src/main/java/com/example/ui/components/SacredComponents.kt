/*
 * Builds a set of themed Compose pieces that take their palette from LocalNoorColors and layer
 * animation on Material 3 Surfaces. SanctuaryCard is the shared container: NoorBentoTile wraps it
 * and puts a LuminousPillBadge in its header, so changes to card padding, press scaling or border
 * behaviour also reach every tile. The tabs, progress ring, sound pill, section header and theme
 * chip stand alone. Each one takes its state from the caller and reports taps through callbacks.
 * Beyond remembered interaction sources and animations, none of them keeps state of its own.
 */
package com.example.ui.components

import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.spring
import androidx.compose.animation.core.tween
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.collectIsPressedAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.rounded.VolumeOff
import androidx.compose.material.icons.automirrored.rounded.VolumeUp
import androidx.compose.material.icons.rounded.Brightness4
import androidx.compose.material.icons.rounded.GraphicEq
import androidx.compose.material.icons.rounded.NightsStay
import androidx.compose.material.icons.rounded.WbSunny
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.minimumInteractiveComponentSize
import androidx.compose.material3.ripple
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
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
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.example.domain.engine.AmbientSoundState
import com.example.ui.theme.LocalNoorColors
import com.example.ui.theme.NoorLightingMode

// \u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550
// SacredMinimalism Components
// Cards, Tabs, Rings, Badges, Headers, Toggles
// \u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550

@Composable
fun NoorAtmosphericBackdrop(
    modifier: Modifier = Modifier,
    content: @Composable () -> Unit
) {
    // Passes the modifier and content through to LivingRealmCanvas unchanged and adds no layout or
    // styling of its own.
    LivingRealmCanvas(modifier = modifier, content = content)
}

// \u2500\u2500\u2500 Sanctuary Card \u2014 Luxury translucent container \u2500\u2500\u2500

@Composable
fun SanctuaryCard(
    modifier: Modifier = Modifier,
    onClick: (() -> Unit)? = null,
    selected: Boolean = false,
    cornerRadius: Dp = 26.dp,
    content: @Composable ColumnScope.() -> Unit
) {
    val colors = LocalNoorColors.current
    // Remembered so the same source survives recomposition, and shared between clickable and
    // collectIsPressedAsState so that pressed reflects this card's own presses; when onClick is
    // null nothing emits into it and pressed stays false.
    val interaction = remember { androidx.compose.foundation.interaction.MutableInteractionSource() }
    val pressed by interaction.collectIsPressedAsState()
    val isNight = colors.isSacredNight

    // The pulse runs from 0.34 to 0.72 over 3 seconds and back again (Reverse), so one full breath
    // takes 6 seconds; it runs whether or not the card is selected, but only the selected border
    // uses it as alpha.
    val shimmer = rememberInfiniteTransition(label = "card_shimmer")
    val borderPulse by shimmer.animateFloat(
        initialValue = 0.34f,
        targetValue = 0.72f,
        animationSpec = infiniteRepeatable(
            animation = tween(3_000, easing = FastOutSlowInEasing),
            repeatMode = RepeatMode.Reverse
        ),
        label = "border_breath"
    )
    // Shrinks only while a clickable card is pressed, so a 200dp wide card draws at 195dp; with
    // damping 0.65 the spring overshoots slightly on release.
    val scale by animateFloatAsState(
        targetValue = if (pressed && onClick != null) 0.975f else 1f,
        animationSpec = spring(dampingRatio = 0.65f, stiffness = 380f),
        label = "card_press_scale"
    )
    // While the card is selected the target alpha moves every frame with borderPulse, and each new
    // target restarts the 260ms tween from the current colour, so the border follows the pulse
    // smoothed; toggling selected fades between pulsing gold and glassBorder.
    val borderColor by animateColorAsState(
        targetValue = if (selected) colors.goldPrimary.copy(alpha = borderPulse)
        else colors.glassBorder,
        animationSpec = tween(260),
        label = "card_border"
    )

    // The same shape is used for the Surface outline and for the clip, so the ripple stays inside
    // the rounded corners.
    val shape = RoundedCornerShape(cornerRadius)
    // Clip comes before clickable so the ripple is bounded to the shape; a card without onClick
    // gets an empty modifier and no ripple, focus or semantics for clicks.
    val clickModifier = if (onClick != null) {
        Modifier
            .clip(shape)
            .clickable(
                interactionSource = interaction,
                indication = ripple(color = colors.goldPrimary),
                onClick = onClick
            )
    } else Modifier

    // Scale is applied in graphicsLayer, so the layout size and the neighbouring items stay put
    // while the card shrinks on press; night mode uses lower tonal and shadow elevation.
    Surface(
        modifier = modifier
            .graphicsLayer { scaleX = scale; scaleY = scale }
            .then(clickModifier),
        shape = shape,
        color = colors.glassSurface,
        tonalElevation = if (isNight) 2.dp else 4.dp,
        shadowElevation = if (isNight) 1.dp else 3.dp,
        border = BorderStroke(if (selected) 1.2.dp else 0.75.dp, borderColor)
    ) {
        // Content is laid out in a Column with a fixed 18dp inner padding, which is why callers
        // get a ColumnScope receiver.
        Column(
            modifier = Modifier.padding(18.dp),
            content = content
        )
    }
}

// \u2500\u2500\u2500 Noor Segmented Tabs \u2014 Floating Oasis navigation \u2500\u2500\u2500

@Composable
fun NoorSegmentedTabs(
    tabs: List<Pair<String, ImageVector>>,
    selectedIndex: Int,
    onSelectTab: (Int) -> Unit,
    modifier: Modifier = Modifier,
    tag: String = "noor_tab"
) {
    // The LazyRow below scrolls horizontally when the tabs are wider than the bar, so any number
    // of tabs fits.
    val colors = LocalNoorColors.current
    Surface(
        modifier = modifier.fillMaxWidth(),
        shape = RoundedCornerShape(22.dp),
        color = colors.glassSurface,
        border = BorderStroke(0.75.dp, colors.glassBorder)
    ) {
        androidx.compose.foundation.lazy.LazyRow(
            modifier = Modifier.fillMaxWidth(),
            contentPadding = PaddingValues(horizontal = 6.dp, vertical = 6.dp),
            horizontalArrangement = Arrangement.spacedBy(6.dp)
        ) {
            // Destructures each Pair into title and icon; selection is just index equality, so a
            // selectedIndex outside the list highlights no tab.
            itemsIndexed(tabs) { index, (title, icon) ->
                val selected = selectedIndex == index

                // Container and text colour fade over 240ms, but the icon tint below switches at
                // once on the same flag.
                val containerColor by animateColorAsState(
                    targetValue = if (selected) colors.haloGlow else Color.Transparent,
                    animationSpec = tween(240),
                    label = "tab_container_$index"
                )
                val contentColor by animateColorAsState(
                    targetValue = if (selected) colors.textPrimary else colors.textSecondary,
                    animationSpec = tween(240),
                    label = "tab_content_$index"
                )

                // The test tag joins tag and index, so the default tag with index 2 gives
                // "noor_tab_2"; every item remembers its own interaction source, and clip comes
                // before clickable so the ripple keeps to the 15dp corners.
                Surface(
                    modifier = Modifier
                        .testTag("${tag}_$index")
                        .clip(RoundedCornerShape(15.dp))
                        .clickable(
                            interactionSource = remember { androidx.compose.foundation.interaction.MutableInteractionSource() },
                            indication = ripple(color = colors.goldPrimary, bounded = true)
                        ) { onSelectTab(index) },
                    shape = RoundedCornerShape(15.dp),
                    color = containerColor,
                    border = if (selected) BorderStroke(1.dp, colors.goldPrimary.copy(alpha = 0.8f)) else BorderStroke(0.dp, Color.Transparent)
                ) {
                    Row(
                        modifier = Modifier.padding(horizontal = 13.dp, vertical = 9.dp),
                        verticalAlignment = Alignment.CenterVertically,
                        horizontalArrangement = Arrangement.spacedBy(6.dp)
                    ) {
                        // The description is null because the title text beside it already carries
                        // the tab's meaning.
                        Icon(
                            imageVector = icon,
                            contentDescription = null,
                            modifier = Modifier.size(17.dp),
                            tint = if (selected) colors.goldPrimary else colors.textSecondary
                        )
                        // A long title is cut to one line with an ellipsis, so every tab keeps the
                        // same height.
                        Text(
                            text = title,
                            color = contentColor,
                            maxLines = 1,
                            overflow = TextOverflow.Ellipsis,
                            style = MaterialTheme.typography.labelLarge
                        )
                    }
                }
            }
        }
    }
}

// \u2500\u2500\u2500 Noor Ring Progress \u2014 \u0627\u0644\u062d\u0644\u0642\u0629 \u0627\u0644\u0630\u0647\u0628\u064a\u0629 \u2500\u2500\u2500

@Composable
fun NoorCircularProgressRing(
    progress: Float,
    modifier: Modifier = Modifier,
    ringSize: Dp = 76.dp,
    strokeWidth: Dp = 6.dp,
    progressStart: Color = LocalNoorColors.current.goldPrimary,
    progressEnd: Color = LocalNoorColors.current.emeraldAccent,
    centerContent: @Composable BoxScope.() -> Unit
) {
    val colors = LocalNoorColors.current
    // The input is clamped before animating, so 1.4 draws as a full ring and -0.2 as empty;
    // changes in progress spring to the new value instead of jumping.
    val safeProgress by animateFloatAsState(
        targetValue = progress.coerceIn(0f, 1f),
        animationSpec = spring(
            dampingRatio = 0.8f,
            stiffness = 240f
        ),
        label = "ring_progress"
    )
    // Default colours for the arc come from LocalNoorColors at the call site, but the track always
    // uses subtleDivider.
    val trackColor = colors.subtleDivider

    Box(modifier = modifier.size(ringSize), contentAlignment = Alignment.Center) {
        Canvas(modifier = Modifier.matchParentSize()) {
            // A stroke is centred on its path, so the arc is inset by half the stroke and shrunk
            // by a full stroke; with 76dp and 6dp that gives a 70dp arc box at offset 3dp, and the
            // stroke stays inside the canvas.
            val stroke = strokeWidth.toPx()
            val inset = stroke / 2f
            val arcSize = Size(size.width - stroke, size.height - stroke)
            // Faint track
            drawArc(
                color = trackColor,
                startAngle = 0f,
                sweepAngle = 360f,
                useCenter = false,
                topLeft = Offset(inset, inset),
                size = arcSize,
                style = Stroke(width = stroke, cap = StrokeCap.Round)
            )
            // Sacred progress arc
            if (safeProgress > 0.005f) {
                // Drawn only above 0.005 (about 1.8 degrees), so at or near zero progress no
                // round-capped dot appears; the arc starts at 12 o'clock (-90) and runs clockwise
                // over the track, and because the sweep gradient starts and ends on progressStart
                // there is no colour seam where the gradient wraps.
                drawArc(
                    brush = Brush.sweepGradient(
                        colors = listOf(progressStart, progressEnd, progressStart)
                    ),
                    startAngle = -90f,
                    sweepAngle = 360f * safeProgress,
                    useCenter = false,
                    topLeft = Offset(inset, inset),
                    size = arcSize,
                    style = Stroke(width = stroke, cap = StrokeCap.Round)
                )
            }
        }
        // Drawn after the Canvas, so the centre content sits on top of the ring, centred by the
        // Box.
        centerContent()
    }
}

// \u2500\u2500\u2500 Noor Bento Tile \u2014 Sacred asymmetric bento grid \u2500\u2500\u2500

@Composable
fun NoorBentoTile(
    title: String,
    subtitle: String,
    icon: ImageVector,
    accent: Color,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    selected: Boolean = false,
    badge: String? = null,
    content: (@Composable ColumnScope.() -> Unit)? = null
) {
    val colors = LocalNoorColors.current
    // Delegates to SanctuaryCard with a 24dp radius; because onClick is required, every tile is
    // clickable and gets the press scale, ripple and selected pulse from the card.
    SanctuaryCard(
        modifier = modifier,
        onClick = onClick,
        selected = selected,
        cornerRadius = 24.dp
    ) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The icon sits in a 38dp circle filled with the accent at 16% alpha, and the icon
            // itself is tinted with the full accent.
            Surface(
                modifier = Modifier.size(38.dp),
                shape = CircleShape,
                color = accent.copy(alpha = 0.16f)
            ) {
                Box(contentAlignment = Alignment.Center) {
                    Icon(
                        imageVector = icon,
                        contentDescription = null,
                        modifier = Modifier.size(20.dp),
                        tint = accent
                    )
                }
            }
            // A null or blank badge (for example "  ") is skipped; SpaceBetween pushes a shown
            // badge to the opposite end from the icon.
            if (!badge.isNullOrBlank()) {
                LuminousPillBadge(
                    text = badge,
                    containerColor = accent.copy(alpha = 0.14f),
                    contentColor = accent
                )
            }
        }
        Spacer(modifier = Modifier.height(10.dp))
        // The title is limited to one line and the subtitle below to two, both with ellipsis,
        // which keeps tile heights predictable.
        Text(
            text = title,
            color = colors.textPrimary,
            style = MaterialTheme.typography.titleMedium,
            fontWeight = FontWeight.Bold,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis
        )
        Spacer(modifier = Modifier.height(2.dp))
        Text(
            text = subtitle,
            color = colors.textSecondary,
            style = MaterialTheme.typography.bodySmall,
            maxLines = 2,
            overflow = TextOverflow.Ellipsis
        )
        // Only when extra content is given does it get a 10dp spacer above it, so tiles without
        // content end at the subtitle.
        if (content != null) {
            Spacer(modifier = Modifier.height(10.dp))
            content()
        }
    }
}

// \u2500\u2500\u2500 Ambient Sound Control Pill \u2500\u2500\u2500

@Composable
fun AmbientSoundControlPill(
    soundState: AmbientSoundState,
    onToggleMute: () -> Unit,
    onCycleSoundscape: (() -> Unit)? = null,
    compact: Boolean = false,
    modifier: Modifier = Modifier
) {
    val colors = LocalNoorColors.current
    // Both flags come from isMuted alone; soundOn is just its negation, kept for readability in
    // the colour and icon choices.
    val muted = soundState.isMuted
    val soundOn = !muted

    // Wave scales from 0.85 to 1.15 over 1.6 seconds each way; it keeps running while muted, but
    // the icon applies it only when sound is on.
    val pulse = rememberInfiniteTransition(label = "sound_pill_pulse")
    val wave by pulse.animateFloat(
        initialValue = 0.85f,
        targetValue = 1.15f,
        animationSpec = infiniteRepeatable(
            animation = tween(1_600, easing = FastOutSlowInEasing),
            repeatMode = RepeatMode.Reverse
        ),
        label = "sound_wave_pulse"
    )

    // The caller's modifier goes to the outer Row only; both buttons inside build their own
    // modifiers.
    Row(
        modifier = modifier,
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(6.dp)
    ) {
        // Primary: Mute toggle
        Surface(
            modifier = Modifier
                .minimumInteractiveComponentSize()
                .clip(CircleShape)
                .clickable(onClick = onToggleMute)
                .testTag("ambient_sound_mute_toggle"),
            shape = CircleShape,
            color = if (soundOn) colors.emeraldSoftContainer.copy(alpha = 0.85f) else colors.glassSurface,
            border = BorderStroke(
                1.dp,
                if (soundOn) colors.emeraldAccent.copy(alpha = 0.6f) else colors.glassBorder
            )
        ) {
            Row(
                modifier = Modifier.padding(horizontal = if (compact) 11.dp else 13.dp, vertical = 9.dp),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(6.dp)
            ) {
                // The icon and its Arabic content description both switch on soundOn, so screen
                // readers announce the action the tap will perform.
                Icon(
                    imageVector = if (soundOn) Icons.AutoMirrored.Rounded.VolumeUp else Icons.AutoMirrored.Rounded.VolumeOff,
                    contentDescription = if (soundOn) "كتم الصوت المحيطي" else "تشغيل الصوت المحيطي الهادئ",
                    modifier = Modifier
                        .size(18.dp)
                        .graphicsLayer {
                            // wave is read inside the graphicsLayer block, so the pulse updates
                            // the layer each frame without recomposing the Row.
                            if (soundOn) { scaleX = wave; scaleY = wave }
                        },
                    tint = if (soundOn) colors.emeraldAccent else colors.textSecondary
                )
                // Compact mode drops the text label and narrows the horizontal padding from 13dp
                // to 11dp, leaving an icon-only button.
                if (!compact) {
                    // While playing, the label is the current soundscape's titleArabic; when muted
                    // it is a fixed Arabic label.
                    Text(
                        text = if (soundOn) soundState.soundscape.titleArabic else "صوت هادئ",
                        color = if (soundOn) colors.emeraldAccent else colors.textPrimary,
                        style = MaterialTheme.typography.labelLarge
                    )
                }
            }
        }

        // Secondary: Soundscape cycle button
        if (onCycleSoundscape != null && !muted) {
            // The cycle button appears only when a callback is supplied and sound is not muted, so
            // muting removes it from the Row entirely.
            Surface(
                modifier = Modifier
                    .minimumInteractiveComponentSize()
                    .clip(CircleShape)
                    .clickable(onClick = onCycleSoundscape)
                    .testTag("ambient_soundscape_cycle"),
                shape = CircleShape,
                color = colors.glassSurface,
                border = BorderStroke(1.dp, colors.glassBorder)
            ) {
                Row(
                    modifier = Modifier.padding(horizontal = 10.dp, vertical = 9.dp),
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.spacedBy(4.dp)
                ) {
                    Icon(
                        imageVector = Icons.Rounded.GraphicEq,
                        contentDescription = "تبديل المشهد الصوتي",
                        modifier = Modifier.size(16.dp),
                        tint = colors.goldPrimary
                    )
                    Text(
                        text = "تبديل",
                        color = colors.goldPrimary,
                        style = MaterialTheme.typography.labelMedium
                    )
                }
            }
        }
    }
}

// \u2500\u2500\u2500 Luminous Pill Badge \u2500\u2500\u2500

@Composable
fun LuminousPillBadge(
    text: String,
    modifier: Modifier = Modifier,
    icon: ImageVector? = null,
    containerColor: Color = LocalNoorColors.current.goldPrimary.copy(alpha = 0.14f),
    contentColor: Color = LocalNoorColors.current.goldPrimary
) {
    // The border is the content colour at 35% alpha, so a custom contentColor also tints the
    // outline; the default colours are read from LocalNoorColors at the call site.
    Surface(
        modifier = modifier,
        shape = CircleShape,
        color = containerColor,
        border = BorderStroke(0.75.dp, contentColor.copy(alpha = 0.35f))
    ) {
        Row(
            modifier = Modifier.padding(horizontal = 12.dp, vertical = 6.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(6.dp)
        ) {
            // Without an icon the Row holds only the text, and no 6dp gap is left before it.
            if (icon != null) {
                Icon(
                    imageVector = icon,
                    contentDescription = null,
                    modifier = Modifier.size(14.dp),
                    tint = contentColor
                )
            }
            // The text is single-line with ellipsis, so a long badge is truncated instead of
            // growing taller.
            Text(
                text = text,
                color = contentColor,
                style = MaterialTheme.typography.labelMedium,
                fontWeight = FontWeight.SemiBold,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis
            )
        }
    }
}

// \u2500\u2500\u2500 Arabic Section Header \u2500\u2500\u2500

@Composable
fun ArabicSectionHeader(
    title: String,
    subtitle: String? = null,
    trailing: (@Composable () -> Unit)? = null
) {
    val colors = LocalNoorColors.current
    // There is no modifier parameter; the header always fills the width with 4dp vertical padding.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = 4.dp),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // weight(1f) measures the trailing slot first and gives the text column the rest, so a
        // long title wraps instead of pushing the trailing content off screen.
        Column(modifier = Modifier.weight(1f)) {
            Text(
                text = title,
                color = colors.textPrimary,
                style = MaterialTheme.typography.headlineMedium
            )
            // A null or blank subtitle is skipped along with its 2dp spacer.
            if (!subtitle.isNullOrBlank()) {
                Spacer(modifier = Modifier.height(2.dp))
                Text(
                    text = subtitle,
                    color = colors.textSecondary,
                    style = MaterialTheme.typography.bodyMedium
                )
            }
        }
        // The 12dp gap is added only when there is trailing content, so without it the title
        // column reaches the edge.
        if (trailing != null) {
            Spacer(modifier = Modifier.width(12.dp))
            trailing()
        }
    }
}

// \u2500\u2500\u2500 Theme Mode Toggle Chip \u2014 Sacred Night / Morning Light \u2500\u2500\u2500

@Composable
fun ThemeModeToggleChip(
    lightingMode: NoorLightingMode,
    onCycleMode: () -> Unit,
    modifier: Modifier = Modifier
) {
    val colors = LocalNoorColors.current
    // SACRED_NIGHT and MORNING_LIGHT show their own label, while AUTO_TIME shows colors.skyMood's
    // label, so in auto mode the chip names the current sky mood rather than the mode; the when is
    // exhaustive over the enum, so adding a mode will not compile until it is mapped here.
    val (icon, label) = when (lightingMode) {
        NoorLightingMode.SACRED_NIGHT -> Icons.Rounded.NightsStay to NoorLightingMode.SACRED_NIGHT.arabicLabel
        NoorLightingMode.MORNING_LIGHT -> Icons.Rounded.WbSunny to NoorLightingMode.MORNING_LIGHT.arabicLabel
        NoorLightingMode.AUTO_TIME -> Icons.Rounded.Brightness4 to colors.skyMood.arabicLabel
    }

    // A tap only calls onCycleMode; the chip does not choose the next mode, and it shows whatever
    // lightingMode the caller passes in after that.
    Surface(
        modifier = modifier
            .minimumInteractiveComponentSize()
            .clip(CircleShape)
            .clickable(onClick = onCycleMode)
            .testTag("theme_mode_toggle"),
        shape = CircleShape,
        color = colors.glassSurface,
        border = BorderStroke(1.dp, colors.glassBorder)
    ) {
        Row(
            modifier = Modifier.padding(horizontal = 13.dp, vertical = 9.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(7.dp)
        ) {
            Icon(
                imageVector = icon,
                contentDescription = "تبديل إضاءة المشهد",
                modifier = Modifier.size(18.dp),
                tint = colors.goldPrimary
            )
            Text(
                text = label,
                color = colors.textPrimary,
                style = MaterialTheme.typography.labelLarge
            )
        }
    }
}
