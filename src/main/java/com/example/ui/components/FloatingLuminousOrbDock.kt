/*
 * Draws a navigation dock at the bottom of the screen with two states. Collapsed, it is a pill
 * with a pulsing gold halo: a sideways swipe moves to the neighbouring destination and a tap opens
 * the menu. Expanded, it is a panel showing every destination as a chip. The local isExpanded flag
 * picks which state AnimatedContent shows, and dragAccum adds up swipe distance between the start
 * and end of one drag. Routing is left to onNavigateRoute, so the highlighted destination changes
 * only when the caller passes a new currentRoute back in.
 */
package com.example.ui.components

import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.spring
import androidx.compose.animation.core.tween
import androidx.compose.animation.scaleIn
import androidx.compose.animation.scaleOut
import androidx.compose.animation.togetherWith
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.detectHorizontalDragGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Close
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.minimumInteractiveComponentSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalHapticFeedback
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.example.ui.icons.NoorIcons
import com.example.ui.theme.LocalNoorColors
import kotlin.math.abs

/**
 * Petit orbe flottant avec halo doré animé ; un glissement latéral passe à la destination voisine.
 * Un appui sur l'orbe déplie le menu des destinations.
 */
@OptIn(ExperimentalLayoutApi::class)
@Composable
fun FloatingLuminousOrbDock(
    destinations: List<LuminousRealmDestination>,
    currentRoute: String,
    onNavigateRoute: (String) -> Unit,
    modifier: Modifier = Modifier
) {
    val colors = LocalNoorColors.current
    val haptic = LocalHapticFeedback.current
    // Held with remember rather than rememberSaveable, so the menu goes back to collapsed whenever
    // this composable leaves composition or the configuration changes.
    var isExpanded by remember { mutableStateOf(false) }
    // Signed horizontal drag total in pixels: rightward drags add positive deltas and leftward
    // drags add negative ones. It is reset on every drag end or cancel, so each swipe is judged on
    // its own.
    var dragAccum by remember { mutableFloatStateOf(0f) }
    // Recomputed only when the route or the list changes. A route that matches no destination
    // falls back to the first one. An empty list makes first() throw, so callers must always
    // supply at least one destination.
    val selectedDest = remember(currentRoute, destinations) {
        destinations.firstOrNull { it.route == currentRoute } ?: destinations.first()
    }
    val infiniteTransition = rememberInfiniteTransition(label = "orb_dock_breath")
    // Scale factor that swings between 0.88 and 1.14 and back, taking 2.4 s each way. It
    // multiplies the halo radius in the Canvas below, which makes the glow look like it is
    // breathing.
    val orbHalo by infiniteTransition.animateFloat(
        initialValue = 0.88f,
        targetValue = 1.14f,
        animationSpec = infiniteRepeatable(
            animation = tween(2400, easing = FastOutSlowInEasing),
            repeatMode = RepeatMode.Reverse
        ),
        label = "orb_halo"
    )
    // Linear 0 to 360 sweep every 16 s that jumps back to 0 at the end of each cycle. It is only
    // used, scaled down, to tilt the current destination's icon.
    val ringAngle by infiniteTransition.animateFloat(
        initialValue = 0f,
        targetValue = 360f,
        animationSpec = infiniteRepeatable(
            animation = tween(16000, easing = LinearEasing),
            repeatMode = RepeatMode.Restart
        ),
        label = "orb_ring_angle"
    )

    Box(
        modifier = modifier
            .fillMaxWidth()
            .navigationBarsPadding()
            .padding(horizontal = 16.dp, vertical = 12.dp),
        contentAlignment = androidx.compose.ui.Alignment.BottomCenter
    ) {
        // The content lambda reads its own expanded parameter instead of isExpanded, so the
        // outgoing layout keeps drawing its old state while it fades out. The incoming layout
        // fades in over 220 ms with a springy scale from 0.84. The outgoing one fades out over 160
        // ms while shrinking to 0.88.
        AnimatedContent(
            targetState = isExpanded,
            transitionSpec = {
                (fadeIn(tween(220)) + scaleIn(
                    animationSpec = spring(dampingRatio = 0.68f, stiffness = 360f),
                    initialScale = 0.84f
                )) togetherWith (fadeOut(tween(160)) + scaleOut(targetScale = 0.88f))
            },
            label = "luminous_orb_expand"
        ) { expanded ->
            if (!expanded) {
                Box(contentAlignment = Alignment.Center) {
                    // The Canvas is drawn before the Surface in the same centred Box, so the halo
                    // sits behind the pill.
                    Canvas(modifier = Modifier.size(86.dp)) {
                        // With an 86 dp canvas, minDimension times 0.42 is about 36 dp. The halo
                        // factor then moves r between roughly 31.8 dp and 41.2 dp.
                        val r = size.minDimension * 0.42f * orbHalo
                        // A soft radial glow with a radius of r times 1.25, up to about 51.5 dp.
                        // At its largest it reaches past the canvas's 43 dp half-width.
                        drawCircle(
                            brush = Brush.radialGradient(
                                colors = listOf(
                                    colors.goldPrimary.copy(alpha = 0.30f),
                                    Color.Transparent
                                )
                            ),
                            radius = r * 1.25f
                        )
                        // A thin ring at radius r that grows and shrinks with the glow.
                        drawCircle(
                            color = colors.goldPrimary.copy(alpha = 0.35f),
                            radius = r,
                            style = Stroke(width = 1.2.dp.toPx())
                        )
                    }
                    Surface(
                        modifier = Modifier
                            .minimumInteractiveComponentSize()
                            .clip(CircleShape)
                            .pointerInput(currentRoute, destinations) {
                                // pointerInput is keyed on currentRoute and destinations, so the
                                // gesture coroutine restarts with fresh values. Without those
                                // keys, onDragEnd would keep computing neighbours from the route
                                // that was current when it first started.
                                detectHorizontalDragGestures(
                                    onDragEnd = {
                                        if (abs(dragAccum) > 65f) {
                                            // A route missing from the list gives -1, which is
                                            // coerced to 0 so the swipe steps from the first
                                            // destination.
                                            val currentIndex = destinations.indexOfFirst { it.route == currentRoute }.coerceAtLeast(0)
                                            // Adding the size before the modulo keeps the index
                                            // non-negative and wraps at both ends. With 4
                                            // destinations at index 0, a leftward swipe of -80 px
                                            // gives (0 - 1 + 4) % 4 = 3, the last one. At index 3,
                                            // a rightward swipe gives (3 + 1 + 4) % 4 = 0.
                                            val next = ((currentIndex + if (dragAccum > 0f) 1 else -1) + destinations.size) % destinations.size
                                            haptic.performHapticFeedback(HapticFeedbackType.TextHandleMove)
                                            // Only asks the caller to navigate. selectedDest
                                            // updates once the new currentRoute comes back in,
                                            // which also restarts this gesture block.
                                            onNavigateRoute(destinations[next].route)
                                        }
                                        dragAccum = 0f
                                    },
                                    onDragCancel = { dragAccum = 0f }
                                ) { change, drag ->
                                    dragAccum += drag
                                }
                            }
                            .clickable {
                                haptic.performHapticFeedback(HapticFeedbackType.TextHandleMove)
                                // Tapping the collapsed pill only opens the menu. Navigation from
                                // here happens only through the swipe above.
                                isExpanded = true
                            }
                            .testTag("floating_portal_orb"),
                        shape = CircleShape,
                        color = colors.glassSurface.copy(alpha = 0.94f),
                        shadowElevation = 10.dp,
                        border = BorderStroke(1.3.dp, colors.goldPrimary.copy(alpha = 0.62f))
                    ) {
                        Row(
                            modifier = Modifier.padding(horizontal = 18.dp, vertical = 12.dp),
                            verticalAlignment = androidx.compose.ui.Alignment.CenterVertically,
                            horizontalArrangement = Arrangement.spacedBy(8.dp)
                        ) {
                            // (ringAngle % 360) times 0.02 tilts the icon from 0 up to 7.2 degrees
                            // over each 16 s cycle. It snaps back to upright when the sweep
                            // restarts.
                            Icon(
                                imageVector = selectedDest.icon,
                                contentDescription = "بوابة التنقل • ${selectedDest.labelArabic}",
                                tint = colors.goldPrimary,
                                modifier = Modifier
                                    .size(20.dp)
                                    .graphicsLayer { rotationZ = (ringAngle % 360f) * 0.02f }
                            )
                            Text(
                                text = selectedDest.labelArabic,
                                color = colors.textPrimary,
                                style = MaterialTheme.typography.labelLarge,
                                fontWeight = FontWeight.Bold
                            )
                            Icon(
                                imageVector = NoorIcons.asmaStar,
                                contentDescription = null,
                                tint = colors.emeraldAccent,
                                modifier = Modifier.size(15.dp)
                            )
                        }
                    }
                }
            } else {
                // The expanded panel spans the full padded width, unlike the pill, which sizes to
                // its content.
                Surface(
                    modifier = Modifier
                        .fillMaxWidth()
                        .testTag("floating_portal_expanded_menu"),
                    shape = RoundedCornerShape(30.dp),
                    color = colors.glassSurface.copy(alpha = 0.96f),
                    shadowElevation = 14.dp,
                    border = BorderStroke(1.3.dp, colors.goldPrimary.copy(alpha = 0.58f))
                ) {
                    Column(
                        modifier = Modifier.padding(horizontal = 14.dp, vertical = 12.dp),
                        verticalArrangement = Arrangement.spacedBy(10.dp)
                    ) {
                        // Header row: the title on one side and the close button on the other,
                        // pushed apart by SpaceBetween.
                        Row(
                            modifier = Modifier.fillMaxWidth(),
                            horizontalArrangement = Arrangement.SpaceBetween,
                            verticalAlignment = androidx.compose.ui.Alignment.CenterVertically
                        ) {
                            Text(
                                text = "عَوَالِمُ نُورِ الأَبَد",
                                color = colors.goldPrimary,
                                style = MaterialTheme.typography.labelLarge,
                                fontWeight = FontWeight.Bold
                            )
                            // Closing only collapses the menu and leaves the current route as it
                            // is.
                            IconButton(
                                onClick = { isExpanded = false },
                                modifier = Modifier
                                    .minimumInteractiveComponentSize()
                                    .testTag("close_portal_orb_menu")
                            ) {
                                Icon(
                                    imageVector = Icons.Rounded.Close,
                                    contentDescription = "طيّ بوابة التنقل",
                                    tint = colors.textSecondary,
                                    modifier = Modifier.size(18.dp)
                                )
                            }
                        }
                        // FlowRow wraps the chips onto as many centred rows as the width needs, so
                        // the panel's height grows with the number of destinations.
                        FlowRow(
                            modifier = Modifier.fillMaxWidth(),
                            horizontalArrangement = Arrangement.spacedBy(8.dp, Alignment.CenterHorizontally),
                            verticalArrangement = Arrangement.spacedBy(8.dp)
                        ) {
                            destinations.forEach { dest ->
                                val selected = dest.route == currentRoute
                                // The selected chip is filled and outlined in gold. The others get
                                // a translucent background fill and the theme's glass border.
                                Surface(
                                    modifier = Modifier
                                        .minimumInteractiveComponentSize()
                                        .clip(CircleShape)
                                        .clickable {
                                            haptic.performHapticFeedback(HapticFeedbackType.TextHandleMove)
                                            // The menu collapses on any chip tap, including the
                                            // already selected one. Navigation is requested even
                                            // when dest.route equals currentRoute.
                                            isExpanded = false
                                            onNavigateRoute(dest.route)
                                        }
                                        .testTag("orb_dest_${dest.route}"),
                                    shape = CircleShape,
                                    color = if (selected) colors.goldPrimary else MaterialTheme.colorScheme.background.copy(alpha = 0.45f),
                                    tonalElevation = 0.dp,
                                    shadowElevation = 0.dp,
                                    border = BorderStroke(
                                        1.dp,
                                        if (selected) colors.goldPrimary else colors.glassBorder
                                    )
                                ) {
                                    Row(
                                        modifier = Modifier.padding(horizontal = 14.dp, vertical = 10.dp),
                                        verticalAlignment = androidx.compose.ui.Alignment.CenterVertically,
                                        horizontalArrangement = Arrangement.spacedBy(6.dp)
                                    ) {
                                        // On the gold fill of the selected chip, the icon and text
                                        // use onPrimary for contrast. Unselected chips use gold
                                        // and the primary text colour.
                                        Icon(
                                            imageVector = dest.icon,
                                            contentDescription = dest.labelArabic,
                                            tint = if (selected) MaterialTheme.colorScheme.onPrimary else colors.goldPrimary,
                                            modifier = Modifier.size(18.dp)
                                        )
                                        // Bold weight marks the selected label in addition to the
                                        // colour change; the others use Medium.
                                        Text(
                                            text = dest.labelArabic,
                                            color = if (selected) MaterialTheme.colorScheme.onPrimary else colors.textPrimary,
                                            style = MaterialTheme.typography.labelLarge,
                                            fontWeight = if (selected) FontWeight.Bold else FontWeight.Medium
                                        )
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}
