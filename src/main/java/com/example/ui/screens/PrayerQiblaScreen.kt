/*
 * Prayer and qibla hub with two tabs. Tab 0 shows the countdown to the next prayer, the day's
 * prayer times, buttons for the city sheet, the device location and the calculation method, and
 * the qibla compass. Tab 1 shows the lunar calendar. The schedule, method, heading and location
 * message come from the caller; every choice goes back through the callbacks, so the times shown
 * change only when the caller passes a new schedule. The compass sensor runs only while tab 0 is
 * composed.
 */
package com.example.ui.screens

import android.Manifest
import android.content.pm.PackageManager
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.togetherWith
import androidx.compose.foundation.Canvas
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
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Explore
import androidx.compose.material.icons.rounded.NightsStay
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.core.content.ContextCompat
import com.example.data.local.CuratedIslamicRepository
import com.example.domain.engine.AmbientSoundState
import com.example.domain.model.CityLocation
import com.example.domain.model.PrayerCalculationMethod
import com.example.domain.model.PrayerSchedule
import com.example.domain.model.PrayerTimeEntry
import com.example.ui.components.AmbientSoundControlPill
import com.example.ui.components.ArabicSectionHeader
import com.example.ui.components.LuminousPillBadge
import com.example.ui.components.NoorSegmentedTabs
import com.example.ui.components.RemindersBadgeButton
import com.example.ui.components.SanctuaryCard
import com.example.ui.theme.LocalNoorColors
import com.example.ui.theme.amiriFontFamily
import kotlin.math.roundToInt

/**
 * initialTab is clamped to the two tabs and re-applied whenever it changes; a tab the user picks
 * goes back through onTabSelected. onSelectCity receives
 * the city id. The location button asks for the coarse location permission when it is missing and
 * calls onLocationDenied when it is refused.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun PrayerQiblaScreen(
    schedule: PrayerSchedule,
    calculationMethod: PrayerCalculationMethod,
    compassHeading: Float?,
    hasCompassHardware: Boolean,
    locationFeedback: String?,
    reminderCount: Int,
    ambientSoundState: AmbientSoundState,
    onUseDeviceLocation: () -> Unit,
    onOpenReminders: () -> Unit,
    onToggleAmbientMute: () -> Unit,
    onCycleAmbientSoundscape: () -> Unit,
    onStartCompass: () -> Unit,
    onStopCompass: () -> Unit,
    onLocationDenied: () -> Unit,
    onSelectCalculationMethod: (PrayerCalculationMethod) -> Unit,
    onSelectCity: (String) -> Unit,
    sunnahFastingEnabled: Boolean,
    onScheduleSunnahFasting: () -> Unit,
    initialTab: Int,
    onTabSelected: (Int) -> Unit
) {
    val colors = LocalNoorColors.current
    // rememberSaveable keeps the tab across configuration changes, and coerceIn maps any
    // out-of-range index to the nearest tab, e.g. 5 gives 1 and -2 gives 0.
    var selectedTab by rememberSaveable { mutableIntStateOf(initialTab.coerceIn(0, 1)) }
    // Keyed on initialTab, this effect runs on first composition and again each time the caller
    // passes a different value, which overrides the tab the user picked. Passing the same value
    // again does not restart it.
    LaunchedEffect(initialTab) { selectedTab = initialTab.coerceIn(0, 1) }
    // The order is significant: index 0 is the prayer and qibla tab and index 1 the calendar,
    // matching the branch in AnimatedContent below.
    val tabs = remember {
        listOf(
            "المواقيت والقبلة" to Icons.Rounded.Explore,
            "التقويم القمري" to Icons.Rounded.NightsStay
        )
    }

    // statusBarsPadding keeps the header below the status bar, and the centred alignment places
    // the width-capped header in the middle on wide screens.
    Column(
        modifier = Modifier.fillMaxSize().statusBarsPadding(),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // The subtitle joins the schedule's city name and Hijri date with a bullet. The trailing
        // block is the header's actions slot.
        HubHeader(
            "مواقيت الصلاة والقبلة", schedule.city.nameArabic + " • " + schedule.hijriDateArabic,
            tabs, selectedTab, {
                // Local state is set first so the content switches at once, then the caller is
                // told. If the caller feeds the choice back as initialTab, the effect above only
                // sets the same value again.
                selectedTab = it
                onTabSelected(it)
            }, "prayer_hub_tab"
        ) {
            // The compact ambient pill and the reminders button are placed side by side in the
            // header's trailing slot.
            Row(horizontalArrangement = Arrangement.spacedBy(6.dp), verticalAlignment = Alignment.CenterVertically) {
                AmbientSoundControlPill(
                    soundState = ambientSoundState,
                    onToggleMute = onToggleAmbientMute,
                    onCycleSoundscape = onCycleAmbientSoundscape,
                    compact = true
                )
                RemindersBadgeButton(count = reminderCount, onClick = onOpenReminders)
            }
        }

        // weight(1f) gives the tab content all the height left under the header, so the lists
        // inside scroll while the header stays in place.
        Box(modifier = Modifier.weight(1f).fillMaxWidth(), contentAlignment = Alignment.TopCenter) {
            // The new tab fades in over 240 ms while the old one fades out over 180 ms. The old
            // tab stays composed until its fade ends, so leaving tab 0 runs its compass disposal
            // only after the fade-out.
            AnimatedContent(
                targetState = selectedTab,
                transitionSpec = { fadeIn(animationSpec = tween(240)) togetherWith fadeOut(animationSpec = tween(180)) },
                label = "prayer_hub_content"
            ) { tabIndex ->
                if (tabIndex == 0) {
                    // Every value and callback is passed straight through; this tab keeps no
                    // schedule of its own.
                    PrayerTimesAndQiblaContent(
                        schedule = schedule,
                        calculationMethod = calculationMethod,
                        compassHeading = compassHeading,
                        hasCompassHardware = hasCompassHardware,
                        locationFeedback = locationFeedback,
                        onUseDeviceLocation = onUseDeviceLocation,
                        onStartCompass = onStartCompass,
                        onStopCompass = onStopCompass,
                        onLocationDenied = onLocationDenied,
                        onSelectCalculationMethod = onSelectCalculationMethod,
                        onSelectCity = onSelectCity
                    )
                } else {
                    // The sunnah fasting flag and its scheduling callback are passed to the
                    // calendar as fastingReminderEnabled and onFastingReminder.
                    LunarCalendarScreen(
                        reminderCount = reminderCount,
                        ambientSoundState = ambientSoundState,
                        onToggleAmbientMute = onToggleAmbientMute,
                        onOpenReminders = onOpenReminders,
                        fastingReminderEnabled = sunnahFastingEnabled,
                        onFastingReminder = onScheduleSunnahFasting,
                        immersive = false
                    )
                }
            }
        }
    }
}

/**
 * Lays out the countdown card, the row of prayer times, the city, location and method buttons with
 * their status lines, and the compass card. The city sheet is drawn outside the list. Only the
 * sheet and menu flags are held here; city, method and location choices leave through the
 * callbacks.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun PrayerTimesAndQiblaContent(
    schedule: PrayerSchedule,
    calculationMethod: PrayerCalculationMethod,
    compassHeading: Float?,
    hasCompassHardware: Boolean,
    locationFeedback: String?,
    onUseDeviceLocation: () -> Unit,
    onStartCompass: () -> Unit,
    onStopCompass: () -> Unit,
    onLocationDenied: () -> Unit,
    onSelectCalculationMethod: (PrayerCalculationMethod) -> Unit,
    onSelectCity: (String) -> Unit
) {
    val colors = LocalNoorColors.current
    // The context is needed only for the permission check in the location button.
    val context = LocalContext.current
    // This is kept as a MutableState object rather than a delegated var because the object itself
    // is handed to PrayerQiblaCityItem along with the selection callback. PrayerQiblaCityClick,
    // given such a state, sets it to false after selecting a city.
    val showCitySheet = remember { mutableStateOf(false) }
    // With plain remember, the menu and sheet flags return to closed whenever this content is
    // composed afresh, for example after switching to the calendar and back.
    var showMethodMenu by remember { mutableStateOf(false) }

    // The sensor listens only while this tab is on screen.
    DisposableEffect(Unit) {
        // Keyed on Unit, start runs once when this content enters composition and stop once when
        // it leaves. Recompositions in between do not restart the sensor.
        onStartCompass()
        onDispose { onStopCompass() }
    }

    // The launcher routes a grant to onUseDeviceLocation and a refusal to onLocationDenied. It is
    // reached only when the click handler finds the permission missing.
    val permissionLauncher = rememberLauncherForActivityResult(ActivityResultContracts.RequestPermission()) { granted ->
        if (granted) onUseDeviceLocation() else onLocationDenied()
    }

    val entries = schedule.entries
    // The item renderer is rebuilt on each recomposition from the current entries and colours, and
    // the LazyRow calls it for each index.
    val entryItem = PrayerQiblaEntryItem(entries, colors)

    // The list is capped at 720 dp on wide screens. The 112 dp bottom padding leaves empty space
    // under the compass card at the end of the scroll.
    LazyColumn(
        modifier = Modifier.widthIn(max = 720.dp).fillMaxSize(),
        contentPadding = PaddingValues(start = 20.dp, top = 4.dp, end = 20.dp, bottom = 112.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp)
    ) {
        item {
            // selected = true marks the countdown card as highlighted at all times.
            SanctuaryCard(modifier = Modifier.fillMaxWidth().testTag("prayer_countdown_card"), selected = true) {
                Column(modifier = Modifier.fillMaxWidth(), horizontalAlignment = Alignment.CenterHorizontally) {
                    // For a schedule from GPS the badge shows the current-location text; otherwise
                    // it shows the city and country joined by an Arabic comma.
                    LuminousPillBadge(
                        text = if (schedule.isFromGps) "موقعي الحالي" else schedule.city.nameArabic + "، " + schedule.city.countryArabic
                    )
                    Spacer(Modifier.height(10.dp))
                    // When nextPrayer is null, this Text is still composed, with an empty string,
                    // instead of being dropped.
                    Text(
                        text = schedule.nextPrayer?.let { "الصلاة القادمة: " + it.key.nameArabic + " " + it.formattedTime } ?: "",
                        color = colors.textPrimary,
                        style = MaterialTheme.typography.titleMedium
                    )
                    Text(
                        text = schedule.countdownText,
                        color = colors.goldPrimary,
                        fontWeight = FontWeight.Bold,
                        style = MaterialTheme.typography.displaySmall,
                        modifier = Modifier.testTag("prayer_countdown_text")
                    )
                    Spacer(Modifier.height(8.dp))
                    // Progress is given as a lambda read by the indicator. coerceIn clamps it to
                    // 0..1, e.g. 1.3 draws a full bar and -0.2 an empty one.
                    LinearProgressIndicator(
                        progress = { schedule.intervalProgress.coerceIn(0f, 1f) },
                        modifier = Modifier.fillMaxWidth().height(6.dp).clip(CircleShape),
                        color = colors.goldPrimary,
                        trackColor = colors.subtleDivider,
                        strokeCap = StrokeCap.Round
                    )
                    Spacer(Modifier.height(8.dp))
                    // The Gregorian and Hijri dates come preformatted from the schedule and are
                    // joined with a bullet.
                    Text(
                        text = schedule.gregorianDateArabic + " • " + schedule.hijriDateArabic,
                        color = colors.textSecondary,
                        style = MaterialTheme.typography.bodySmall
                    )
                }
            }
        }

        item {
            LazyRow(horizontalArrangement = Arrangement.spacedBy(8.dp), modifier = Modifier.testTag("prayer_times_row")) {
                // The key lambda casts each element to PrayerTimeEntry and returns its key.name.
                // Lazy lists require keys to be unique, so two entries with the same key name
                // would fail. Each index is rendered by entryItem with the item scope passed as
                // its receiver.
                items(
                    count = entries.size,
                    key = PrayerQiblaItemKey({ (it as PrayerTimeEntry).key.name }, entries),
                    contentType = PrayerQiblaItemContentType(PrayerQiblaNullKey, entries)
                ) { index ->
                    entryItem.invoke(this, index)
                }
            }
        }

        item {
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.CenterVertically) {
                // This only opens the sheet; the city is chosen inside it.
                OutlinedButton(
                    onClick = { showCitySheet.value = true },
                    modifier = Modifier.testTag("prayer_city_button"),
                    content = PrayerQiblaScreenContents.cityButtonContent
                )
                // The permission is checked at click time. If it is already granted,
                // onUseDeviceLocation is called directly with no dialog; otherwise the launcher
                // shows the system request and its result goes to the callback above.
                OutlinedButton(
                    onClick = {
                        val granted = ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) ==
                            PackageManager.PERMISSION_GRANTED
                        if (granted) onUseDeviceLocation() else permissionLauncher.launch(Manifest.permission.ACCESS_COARSE_LOCATION)
                    },
                    modifier = Modifier.testTag("prayer_location_button"),
                    content = PrayerQiblaScreenContents.myLocationButtonContent
                )
                // The Box anchors the DropdownMenu to the method button, so the menu opens next to
                // it.
                Box {
                    OutlinedButton(
                        onClick = { showMethodMenu = true },
                        modifier = Modifier.testTag("prayer_method_button"),
                        content = PrayerQiblaScreenContents.calculationMethodButtonContent
                    )
                    // Tapping outside closes the menu without calling onSelectCalculationMethod.
                    DropdownMenu(expanded = showMethodMenu, onDismissRequest = { showMethodMenu = false }) {
                        // There is one item per PrayerCalculationMethod constant, in declaration
                        // order. The current method is only coloured gold, and picking it again
                        // still calls the callback. The menu is closed before the callback runs.
                        PrayerCalculationMethod.entries.forEach { method ->
                            DropdownMenuItem(
                                text = {
                                    Text(
                                        text = method.nameArabic,
                                        color = if (method == calculationMethod) colors.goldPrimary else colors.textPrimary
                                    )
                                },
                                onClick = {
                                    showMethodMenu = false
                                    onSelectCalculationMethod(method)
                                },
                                modifier = Modifier.testTag("prayer_method_${method.id}")
                            )
                        }
                    }
                }
            }
            // The name comes from the calculationMethod parameter, so it changes only when the
            // caller passes the new choice back.
            Text(
                text = "طريقة الحساب: " + calculationMethod.nameArabic,
                color = colors.textSecondary,
                style = MaterialTheme.typography.bodySmall,
                modifier = Modifier.padding(top = 6.dp)
            )
            // A null message hides the feedback line entirely; any non-null string, even an empty
            // one, composes it.
            if (locationFeedback != null) {
                Text(
                    text = locationFeedback,
                    color = colors.emeraldAccent,
                    style = MaterialTheme.typography.bodySmall,
                    modifier = Modifier.padding(top = 4.dp).testTag("prayer_location_feedback")
                )
            }
        }

        item {
            // The bearing is converted with toFloat for the dial. The heading stays null until the
            // caller has a sensor reading.
            QiblaCompassCard(
                qiblaBearing = schedule.qiblaBearingDegrees.toFloat(),
                compassHeading = compassHeading,
                hasCompassHardware = hasCompassHardware
            )
        }
    }

    // The sheet exists only while the flag is true. Dismissing it by swipe or scrim sets the flag
    // back to false through onDismissRequest.
    if (showCitySheet.value) {
        // The city list comes from CuratedIslamicRepository.cities, not from the caller.
        val cities = CuratedIslamicRepository.cities
        // The adapter lambda passes only city.id to onSelectCity, matching the screen's String
        // callback.
        val cityItem = PrayerQiblaCityItem(cities, schedule, { city: CityLocation -> onSelectCity(city.id) }, showCitySheet, colors)
        ModalBottomSheet(onDismissRequest = { showCitySheet.value = false }) {
            LazyColumn(
                contentPadding = PaddingValues(start = 20.dp, end = 20.dp, bottom = 32.dp),
                verticalArrangement = Arrangement.spacedBy(10.dp)
            ) {
                // Each city is keyed by its id, so ids must be unique within the list.
                items(
                    count = cities.size,
                    key = PrayerQiblaItemKey({ (it as CityLocation).id }, cities),
                    contentType = PrayerQiblaItemContentType(PrayerQiblaNullKey, cities)
                ) { index ->
                    cityItem.invoke(this, index)
                }
            }
        }
    }
}

/**
 * A dial whose needle points to the qibla relative to the phone's heading. Without a heading yet
 * (or without a sensor) the needle shows the bearing from north.
 */
@Composable
private fun QiblaCompassCard(qiblaBearing: Float, compassHeading: Float?, hasCompassHardware: Boolean) {
    val colors = LocalNoorColors.current
    // This is the qibla bearing minus the device heading, in degrees. For example, bearing 135
    // with heading 90 gives 45, so the needle leans 45° clockwise from the top of the dial.
    // Bearing 10 with heading 350 gives -340, which draws the same as 20.
    val needleAngle = qiblaBearing - (compassHeading ?: 0f)
    SanctuaryCard(modifier = Modifier.fillMaxWidth().testTag("qibla_compass_card")) {
        Column(modifier = Modifier.fillMaxWidth(), horizontalAlignment = Alignment.CenterHorizontally) {
            Text("بوصلة القبلة", color = colors.textPrimary, style = MaterialTheme.typography.titleLarge)
            Spacer(Modifier.height(10.dp))
            // rotate turns the whole canvas around its centre, so the needle, drawn pointing
            // straight up, ends up at needleAngle degrees clockwise; the ring looks the same at
            // any angle.
            Canvas(modifier = Modifier.size(200.dp).rotate(needleAngle)) {
                val center = Offset(size.width / 2f, size.height / 2f)
                // The ring radius is 45% of the smaller side, e.g. 90 px on a 200 px canvas, and
                // the needle reaches 85% of that, about 76.5 px.
                val radius = size.minDimension * 0.45f
                drawCircle(color = colors.subtleDivider, radius = radius, center = center, style = Stroke(width = 4.dp.toPx()))
                // The needle runs from the centre straight up, toward negative y, before rotation.
                drawLine(
                    color = colors.goldPrimary,
                    start = center,
                    end = Offset(center.x, center.y - radius * 0.85f),
                    strokeWidth = 6.dp.toPx(),
                    cap = StrokeCap.Round
                )
                // The dot sits on the needle's tip, so it marks the qibla direction.
                drawCircle(color = colors.emeraldAccent, radius = 8.dp.toPx(), center = Offset(center.x, center.y - radius * 0.85f))
            }
            Spacer(Modifier.height(10.dp))
            // The bearing is rounded to the nearest degree, e.g. 136.6 shows as 137.
            Text(
                text = "اتجاه القبلة: ${qiblaBearing.roundToInt()}° من الشمال",
                color = colors.goldPrimary,
                style = MaterialTheme.typography.titleMedium.copy(fontFamily = amiriFontFamily)
            )
            // The branches are checked in order. A device without a sensor shows the fallback hint
            // even if a heading is supplied; with a sensor, null means no reading has arrived yet;
            // otherwise the rounded heading is shown.
            Text(
                text = when {
                    !hasCompassHardware -> "لا يتوفر مستشعر بوصلة في هذا الجهاز؛ استخدم الزاوية من الشمال."
                    compassHeading == null -> "جارٍ قراءة البوصلة..."
                    else -> "اتجاه الجهاز: ${compassHeading.roundToInt()}°"
                },
                color = colors.textSecondary,
                textAlign = TextAlign.Center,
                style = MaterialTheme.typography.bodySmall
            )
        }
    }
}

/** A hub's header (Prayer, Journal, Knowledge): title, subtitle and actions, then the tabs, within 760dp. */
@Composable
internal fun HubHeader(
    title: String,
    subtitle: String,
    tabs: List<Pair<String, ImageVector>>,
    selectedTab: Int,
    onSelectTab: (Int) -> Unit,
    tag: String,
    actions: @Composable () -> Unit
) {
    // The width is capped at 760 dp before fillMaxWidth, and the 20 dp side padding comes inside
    // that cap, leaving at most 720 dp for the title and tabs.
    Column(
        modifier = Modifier
            .widthIn(max = 760.dp)
            .fillMaxWidth()
            .padding(horizontal = 20.dp)
            .padding(top = 14.dp, bottom = 10.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        // actions fills the trailing slot of the section header, beside the title.
        ArabicSectionHeader(title = title, subtitle = subtitle, trailing = actions)
        // The tabs are controlled from outside: selectedTab comes from the caller and a tap only
        // calls onSelectTab, so the caller must store the new index for the highlight to move.
        NoorSegmentedTabs(tabs = tabs, selectedIndex = selectedTab, onSelectTab = onSelectTab, tag = tag)
    }
}
