/*
 * Builds the Hijri lunar calendar screen from a single engine snapshot, which feeds the hero moon
 * card, the list of virtuous days and the month grid. LunarCalendarScreen lays these out as items
 * in a width-capped LazyColumn, and the header item appears only in immersive mode. The private
 * helpers take plain values from that snapshot: HijriDayCell styles one grid day from its flags,
 * LegendDot draws the key for those styles, and BreathingMoonPhaseCanvas turns the phase fraction
 * into a crescent shape with a pulsing halo. Reminder actions are only forwarded through the
 * callbacks, so no scheduling state is kept here.
 */
package com.example.ui.screens

import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.AutoAwesome
import androidx.compose.material.icons.rounded.CheckCircle
import androidx.compose.material.icons.rounded.NightsStay
import androidx.compose.material.icons.rounded.Notifications
import androidx.compose.material.icons.rounded.NotificationsActive
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.minimumInteractiveComponentSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.PathOperation
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.example.domain.engine.AmbientSoundState
import com.example.domain.engine.HijriDayEntry
import com.example.domain.engine.HijriLunarEngine
import com.example.ui.components.AmbientSoundControlPill
import com.example.ui.components.ArabicSectionHeader
import com.example.ui.components.LuminousPillBadge
import com.example.ui.components.RemindersBadgeButton
import com.example.ui.components.SanctuaryCard
import com.example.ui.theme.LocalNoorColors
import com.example.ui.theme.amiriFontFamily
import kotlin.math.abs

/**
 * Hijri lunar calendar screen composable.
 *
 * Renders the current Hijri month grid alongside a breathing moon Canvas
 * whose phase fraction comes from [HijriLunarEngine.computeSnapshot].
 *
 * The snapshot is computed once via `remember { ... }`. Reminder scheduling
 * is delegated through the [onOpenReminders] callback.
 *
 * @param reminderCount Count of reminders (forwarded to the shared
 * [RemindersBadgeButton]).
 * @param ambientSoundState Ambient-mute state shared across the app.
 * @param onToggleAmbientMute Toggles the ambient soundscape mute state.
 * @param onOpenReminders Opens the reminder configuration sheet.
 * @param fastingReminderEnabled When true, the fasting reminder button is
 *   disabled and shows the "active" label; when false, it shows the
 *   activation label.
 * @param onFastingReminder When non-null, renders the Sunnah-fasting
 *   reminder button above the schedule-reminder button.
 */
@Composable
fun LunarCalendarScreen(
    reminderCount: Int,
    ambientSoundState: AmbientSoundState,
    onToggleAmbientMute: () -> Unit,
    onOpenReminders: () -> Unit,
    fastingReminderEnabled: Boolean = false,
    onFastingReminder: (() -> Unit)? = null,
    /**
     * When true, renders the header item with the ambient sound and reminder
     * controls and applies status bar padding and wider content padding.
     * When false, the header is omitted and the padding is reduced.
     */
    immersive: Boolean = true
) {
    // Theme colours are read once here and captured by every item lambda below, because the item
    // and draw lambdas use them but do not look them up again.
    val colors = LocalNoorColors.current
    // Because remember has no keys, the snapshot stays the same for as long as this composable is
    // in composition. It is recomputed only when the screen leaves composition and comes back, so
    // a date change while the screen is open does not redraw the grid or the moon.
    val snapshot = remember { HijriLunarEngine.computeSnapshot() }

    Box(
        modifier = Modifier.fillMaxSize(),
        contentAlignment = Alignment.TopCenter
    ) {
        // widthIn comes before fillMaxSize, so the list fills the screen only up to 720dp. On
        // wider screens the parent Box's TopCenter alignment centres the column. In non-immersive
        // mode the horizontal padding drops to zero and the vertical padding shrinks to 4dp, on
        // the expectation that the host supplies its own spacing.
        LazyColumn(
            modifier = Modifier
                .widthIn(max = 720.dp)
                .fillMaxSize()
                .then(if (immersive) Modifier.statusBarsPadding() else Modifier),
            contentPadding = PaddingValues(
                horizontal = if (immersive) 20.dp else 0.dp,
                vertical = if (immersive) 16.dp else 4.dp
            ),
            verticalArrangement = Arrangement.spacedBy(16.dp)
        ) {
            // When immersive is false, the list starts directly with the moon card and there are
            // no mute or reminder controls on this screen.
            if (immersive) {
                item {
                    // ── Immersive Header ────────────────────────────────────
                    ArabicSectionHeader(
                        title = "مَنَازِلُ الْقَمَر",
                        subtitle = "أطوار القمر الحية، الأيام البيض، وسنن الصيام"
                    ) {
                        Row(
                            horizontalArrangement = Arrangement.spacedBy(6.dp),
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            // The mute state is not held here: the pill only shows
                            // ambientSoundState and reports taps through onToggleAmbientMute.
                            AmbientSoundControlPill(
                                soundState = ambientSoundState,
                                onToggleMute = onToggleAmbientMute,
                                compact = true
                            )
                            // This badge and the schedule button further down both call
                            // onOpenReminders, so the screen has two entry points to the same
                            // sheet.
                            RemindersBadgeButton(
                                count = reminderCount,
                                onClick = onOpenReminders
                            )
                        }
                    }
                }
            }

            // The snapshot supplies all the text in this card: the date badge, the phase label and
            // the illumination line. Only the Canvas draws anything from the phase value itself.
            item {
                // ── Breathing Moon Canvas ───────────────────────────────
                SanctuaryCard(
                    modifier = Modifier.fillMaxWidth().testTag("lunar_hero_card"),
                    selected = true
                ) {
                    Column(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalAlignment = Alignment.CenterHorizontally
                    ) {
                        LuminousPillBadge(
                            text = snapshot.formattedHijriArabic,
                            icon = Icons.Rounded.NightsStay
                        )
                        Spacer(Modifier.height(14.dp))
                        // At 190dp the canvas has a minDimension of 190dp, so the moon radius
                        // inside it works out to 0.34 × 190 ≈ 64.6dp.
                        BreathingMoonPhaseCanvas(
                            phaseFraction = snapshot.phaseFraction,
                            modifier = Modifier
                                .size(190.dp)
                                .testTag("lunar_moon_canvas")
                        )
                        Spacer(Modifier.height(12.dp))
                        Text(
                            text = snapshot.phaseKind.labelArabic,
                            color = colors.goldPrimary,
                            fontWeight = FontWeight.Bold,
                            style = MaterialTheme.typography.headlineMedium.copy(fontFamily = amiriFontFamily)
                        )
                        // illuminationPercent is printed exactly as the snapshot gives it. It is
                        // not derived from phaseFraction here, so the number and the drawn shape
                        // come from separate engine values.
                        Text(
                            text = "نسبة الإضاءة: ${snapshot.illuminationPercent}% • " +
                                snapshot.phaseKind.reflectionArabic,
                            color = colors.textSecondary,
                            textAlign = TextAlign.Center,
                            style = MaterialTheme.typography.bodyMedium
                        )
                    }
                }
            }

            item {
                // ── Upcoming Virtuous Hijri Windows ───────────────────────
                SanctuaryCard(modifier = Modifier.fillMaxWidth()) {
                    Row(
                        verticalAlignment = Alignment.CenterVertically,
                        horizontalArrangement = Arrangement.spacedBy(8.dp)
                    ) {
                        Icon(
                            imageVector = Icons.Rounded.AutoAwesome,
                            contentDescription = null,
                            tint = colors.emeraldAccent
                        )
                        Text(
                            text = "نفحاتُ الشهر والأيام الفاضلة",
                            color = colors.textPrimary,
                            style = MaterialTheme.typography.titleLarge
                        )
                    }
                    Spacer(Modifier.height(10.dp))
                    Column(
                        verticalArrangement = Arrangement.spacedBy(8.dp),
                        horizontalAlignment = Alignment.Start
                    ) {
                        // Each highlight string gets its own tinted Surface. If the list is empty,
                        // no rows are drawn, but the spacer above and the buttons below still
                        // appear.
                        snapshot.upcomingVirtuousHighlights.forEach { highlight ->
                            Surface(
                                shape = RoundedCornerShape(14.dp),
                                color = colors.emeraldSoftContainer.copy(alpha = 0.5f),
                                border = BorderStroke(0.75.dp, colors.emeraldAccent.copy(alpha = 0.35f))
                            ) {
                                Text(
                                    text = "• $highlight",
                                    color = colors.textPrimary,
                                    style = MaterialTheme.typography.bodyMedium,
                                    modifier = Modifier
                                        .fillMaxWidth()
                                        .padding(horizontal = 12.dp, vertical = 10.dp)
                                )
                            }
                        }
                    }

                    // A null callback removes the fasting button completely, along with its
                    // leading spacer. That leaves only the schedule button under the highlights.
                    if (onFastingReminder != null) {
                        Spacer(Modifier.height(12.dp))
                        // While fastingReminderEnabled is true, the button is disabled, so the
                        // user cannot turn the reminder off from here. The border, icon, tint and
                        // label all switch together from gold to emerald to mark the active state.
                        OutlinedButton(
                            onClick = onFastingReminder,
                            modifier = Modifier
                                .fillMaxWidth()
                                .minimumInteractiveComponentSize()
                                .testTag("lunar_fasting_reminder_button"),
                            enabled = !fastingReminderEnabled,
                            shape = CircleShape,
                            border = BorderStroke(
                                1.dp,
                                if (fastingReminderEnabled) colors.emeraldAccent
                                else colors.goldPrimary.copy(alpha = 0.55f)
                            )
                        ) {
                            Icon(
                                imageVector = if (fastingReminderEnabled) Icons.Rounded.CheckCircle
                                else Icons.Rounded.NotificationsActive,
                                contentDescription = null,
                                modifier = Modifier.size(18.dp),
                                tint = if (fastingReminderEnabled) colors.emeraldAccent
                                else colors.goldPrimary
                            )
                            Spacer(Modifier.width(8.dp))
                            Text(
                                text = if (fastingReminderEnabled)
                                    "تذكير صيام الأيام البيض والسنّة مفعّل (٨:٣٠ م)"
                                else
                                    "تفعيل تذكير صيام الأيام البيض والإثنين والخميس",
                                color = if (fastingReminderEnabled) colors.emeraldAccent else colors.textPrimary,
                                style = MaterialTheme.typography.labelLarge
                            )
                        }
                    }

                    Spacer(Modifier.height(10.dp))
                    // The schedule button is always shown, whatever the state of the fasting
                    // reminder. It opens the same reminder sheet as the header badge.
                    Button(
                        onClick = onOpenReminders,
                        modifier = Modifier
                            .fillMaxWidth()
                            .minimumInteractiveComponentSize()
                            .testTag("lunar_schedule_reminder_button"),
                        shape = CircleShape,
                        colors = ButtonDefaults.buttonColors(
                            containerColor = colors.goldPrimary,
                            contentColor = MaterialTheme.colorScheme.onPrimary
                        )
                    ) {
                        Icon(
                            imageVector = Icons.Rounded.Notifications,
                            contentDescription = null,
                            modifier = Modifier.size(18.dp)
                        )
                        Spacer(Modifier.width(10.dp))
                        Text(
                            text = "جدولة تذكير نفحة السنن والصيام",
                            style = MaterialTheme.typography.labelLarge
                        )
                    }
                }
            }

            item {
                // ── Hijri Month Grid ─────────────────────────────────────
                SanctuaryCard(modifier = Modifier.fillMaxWidth()) {
                    Text(
                        text = "تقويم شهر ${snapshot.hijriMonthNameArabic} ${snapshot.hijriYear} هـ",
                        color = colors.textPrimary,
                        style = MaterialTheme.typography.titleLarge
                    )
                    Spacer(Modifier.height(6.dp))
                    Row(
                        horizontalArrangement = Arrangement.spacedBy(12.dp),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        // The three legend colours match the base colours HijriDayCell uses for
                        // today, for the white days and for Monday/Thursday fasting days.
                        LegendDot(colors.goldPrimary, "اليوم")
                        LegendDot(colors.emeraldAccent, "الأيام البيض (١٣-١٥)")
                        LegendDot(colors.goldSoft, "إثنين / خميس")
                    }
                    Spacer(Modifier.height(12.dp))
                    // Each row is built from up to six entries and holds as many cells as it has
                    // entries. Because every cell takes weight(1f), a row's width is shared
                    // equally among its cells. For example, a 30-day grid gives five rows of six,
                    // while a 29-day grid leaves a final row of five.
                    val days = snapshot.monthGrid
                    // Split the month grid into rows of six days.
                    val weeks = remember(days) { days.chunked(6) }
                    Column(
                        verticalArrangement = Arrangement.spacedBy(8.dp),
                        horizontalAlignment = Alignment.Start
                    ) {
                        // The grid is laid out as nested Column and Row rather than a lazy grid,
                        // because it already sits inside a LazyColumn item and holds only a month
                        // of cells.
                        weeks.forEach { weekRow ->
                            Row(
                                modifier = Modifier.fillMaxWidth(),
                                horizontalArrangement = Arrangement.spacedBy(6.dp),
                                verticalAlignment = Alignment.Top
                            ) {
                                weekRow.forEach { entry ->
                                    HijriDayCell(entry = entry, modifier = Modifier.weight(1f))
                                }
                            }
                        }
                    }
                }
            }

            // The 92dp spacer adds to the 16dp item spacing and the vertical content padding,
            // giving extra scroll room after the month grid.
            item {
                // ── Bottom Spacing ───────────────────────────────────────
                Spacer(modifier = Modifier.height(92.dp))
            }
        }
    }
}

/**
 * Draws one legend entry: an 8dp filled circle in the given colour, followed by its label in the
 * secondary text colour.
 */
@Composable
private fun LegendDot(color: Color, label: String) {
    val colors = LocalNoorColors.current
    Row(
        horizontalArrangement = Arrangement.spacedBy(4.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Box(
            modifier = Modifier
                .size(8.dp)
                .clip(CircleShape)
                .background(color)
        )
        Text(
            text = label,
            color = colors.textSecondary,
            style = MaterialTheme.typography.labelSmall
        )
    }
}

/**
 * Draws one square day cell whose colours, weight and marker dot all come from the entry's flags.
 * isToday is tested first, then isWhiteDay, then isSunnahFastingDay, so one cell shows only the
 * highest-ranking style. For example, if today is a white day, the cell is drawn solid gold, not
 * emerald.
 */
@Composable
private fun HijriDayCell(entry: HijriDayEntry, modifier: Modifier = Modifier) {
    val colors = LocalNoorColors.current

    // The fill, border and number colours each use a separate when with the same order of
    // priority. A new flag therefore has to be added to all three to keep them consistent.
    val containerColor: Color = when {
        entry.isToday -> colors.goldPrimary
        entry.isWhiteDay -> colors.emeraldAccent.copy(alpha = 0.22f)
        entry.isSunnahFastingDay -> colors.goldSoft.copy(alpha = 0.14f)
        else -> MaterialTheme.colorScheme.background.copy(alpha = 0.4f)
    }
    val borderColor: Color = when {
        entry.isToday -> colors.goldPrimary
        entry.isWhiteDay -> colors.emeraldAccent.copy(alpha = 0.7f)
        entry.isSunnahFastingDay -> colors.goldSoft.copy(alpha = 0.45f)
        else -> colors.subtleDivider
    }
    // Sunnah fasting days have no number colour of their own and fall through to textPrimary.
    // Their fill, border and dot mark them instead.
    val dayNumberColor: Color = when {
        entry.isToday -> MaterialTheme.colorScheme.onPrimary
        entry.isWhiteDay -> colors.emeraldAccent
        else -> colors.textPrimary
    }

    // aspectRatio(1f) makes the cell's height equal to the width its row weight gives it. The test
    // tag is built from the day number, so each day can be found as hijri_day_N.
    Surface(
        modifier = modifier
            .aspectRatio(1f)
            .testTag("hijri_day_${entry.hijriDay}"),
        shape = RoundedCornerShape(12.dp),
        color = containerColor,
        border = BorderStroke(if (entry.isToday) 1.5.dp else 0.8.dp, borderColor)
    ) {
        Column(
            modifier = Modifier.fillMaxSize(),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // Today and white days use bold numbers, and every other cell uses medium weight.
            Text(
                text = entry.hijriDay.toString(),
                color = dayNumberColor,
                fontWeight = if (entry.isToday || entry.isWhiteDay) FontWeight.Bold else FontWeight.Medium,
                style = MaterialTheme.typography.labelLarge
            )
            // A cell shows at most one 4dp dot. A special occasion wins over a fasting day, and a
            // white day with neither gets no dot. On today's gold cell the dot switches to
            // onPrimary so it stays visible.
            when {
                entry.specialOccasionArabic != null -> {
                    Box(
                        modifier = Modifier
                            .padding(top = 2.dp)
                            .size(4.dp)
                            .clip(CircleShape)
                            .background(
                                if (entry.isToday) MaterialTheme.colorScheme.onPrimary
                                else colors.emeraldAccent
                            )
                    )
                }
                entry.isSunnahFastingDay -> {
                    Box(
                        modifier = Modifier
                            .padding(top = 2.dp)
                            .size(4.dp)
                            .clip(CircleShape)
                            .background(
                                if (entry.isToday) MaterialTheme.colorScheme.onPrimary
                                else colors.goldSoft
                            )
                    )
                }
            }
        }
    }
}

/**
 * Draws the moon phase with plain DrawScope calls — no textures, no filters.
 *
 * The lit disc is built by subtracting a horizontally-offset "shadow" circle
 * from a full circle using [PathOperation.Difference], then filling the
 * result with a gold radial gradient. The offset is driven by
 * [phaseFraction]: it grows from zero at 0 to its maximum at 0.5 (full) and
 * shrinks back to zero at 1. A softly-pulsing radial halo is drawn behind
 * the disc.
 */
@Composable
private fun BreathingMoonPhaseCanvas(
    phaseFraction: Float,
    modifier: Modifier = Modifier
) {
    // The transition restarts whenever this composable enters composition, so the halo pulse has
    // no fixed phase across navigations.
    val colors = LocalNoorColors.current
    val transition = rememberInfiniteTransition(label = "moon_halo")
    // pulseScale moves from 0.92 to 1.08 over 3200ms and then reverses, so one full breath takes
    // 6.4s. It is read only inside the Canvas draw lambda, so each frame redraws the canvas
    // without recomposing the screen.
    val pulseScale by transition.animateFloat(
        initialValue = 0.92f,
        targetValue = 1.08f,
        animationSpec = infiniteRepeatable(
            animation = tween(3200, easing = FastOutSlowInEasing),
            repeatMode = RepeatMode.Reverse
        ),
        label = "moon_pulse"
    )
    // The background colour is captured here because MaterialTheme is a composable read, and the
    // DrawScope lambda below is not composable.
    val backgroundColor = MaterialTheme.colorScheme.background

    // The layers are drawn in order: the halo, then the dark backdrop disc, then the lit gold
    // shape, then the rim. Each layer paints over the one before it.
    Canvas(modifier = modifier) {
        // The radius is a fixed fraction of the smaller side, so the moon keeps its proportions on
        // a non-square canvas.
        val radius = size.minDimension * 0.34f
        val center = this.center

        // Soft breathing halo.
        val haloBrush = Brush.radialGradient(
            colors = listOf(
                colors.goldSoft.copy(alpha = 0.32f),
                Color.Transparent
            ),
            center = center,
            radius = radius * 1.55f * pulseScale
        )
        // With no center given, drawCircle uses the canvas centre, which matches the gradient
        // centre. The halo radius ranges from 1.426R to 1.674R, which is about 92–108dp at a 190dp
        // size and so larger than the 95dp half-width.
        drawCircle(
            brush = haloBrush,
            radius = radius * 1.55f * pulseScale
        )

        // Dark backdrop behind the moon.
        drawCircle(
            color = backgroundColor.copy(alpha = 0.85f),
            radius = radius,
            center = center
        )

        // Full moon disc.
        val litPath = Path().apply {
            // This oval is the full moon outline. The shadow oval is subtracted from it to leave
            // the lit part.
            addOval(
                Rect(
                    left = center.x - radius,
                    top = center.y - radius,
                    right = center.x + radius,
                    bottom = center.y + radius
                )
            )
        }

        // Shadow circle offset derived from phaseFraction's distance from
        // the half-way point. Range is about -2R..+2R: a zero offset hides
        // the disc entirely, the largest offset leaves it fully lit.
        val waxingSign = if (phaseFraction < 0.5f) -1f else 1f
        val distanceFromFullOrNew = abs(phaseFraction - 0.5f) * 2f // 1 at start/end, 0 at half
        // Worked example: at phaseFraction 0.25, the distance is 0.5, so the offset is −1 × 2.05R
        // × 0.5 = −1.025R (about −66dp at R = 64.6dp). The shadow shifts left and the lit part
        // stays on the right. Using 2.05 instead of 2 means that at 0.5 the two circles are 0.05R
        // apart and do not touch, so the disc is fully lit.
        val shadowOffsetX = waxingSign * (radius * 2.05f) * (1f - distanceFromFullOrNew.coerceIn(0f, 1f))

        val shadowPath = Path().apply {
            addOval(
                Rect(
                    left = center.x - radius + shadowOffsetX,
                    top = center.y - radius,
                    right = center.x + radius + shadowOffsetX,
                    bottom = center.y + radius
                )
            )
        }

        // When phaseFraction is 0 or 1, the shadow sits exactly on the disc and the Difference is
        // empty, so only the dark backdrop and the rim are visible.
        val moonShapePath = Path.combine(PathOperation.Difference, litPath, shadowPath)
        // The gradient runs from goldSoft at the centre to goldPrimary at the rim. Because it
        // spans the full radius, a thin crescent near the edge comes out mostly in goldPrimary.
        val moonBrush = Brush.radialGradient(
            colors = listOf(
                colors.goldSoft,
                colors.goldPrimary
            ),
            center = center,
            radius = radius
        )
        // Anything outside moonShapePath keeps the 0.85-alpha backdrop colour, which is what draws
        // the unlit side of the moon.
        drawPath(path = moonShapePath, brush = moonBrush)

        // Thin rim around the moon.
        drawCircle(
            color = colors.goldPrimary.copy(alpha = 0.55f),
            radius = radius,
            center = center,
            style = Stroke(width = 1.4.dp.toPx())
        )
    }
}
