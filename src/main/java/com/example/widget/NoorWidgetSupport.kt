/*
 * Shared building blocks for the home-screen widgets. A palette for day or sacred night is chosen
 * from the lighting mode and passed into the root modifier and every composable here, so all parts
 * of one widget draw from the same set of drawables and colors. Saved preferences load with a
 * default fallback and feed the prayer-schedule calculation, using either the chosen city or the
 * stored GPS coordinates. Taps open MainActivity with a navigation route, and the countdown runs
 * as a native chronometer inside embedded RemoteViews.
 */
package com.example.widget

import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.SystemClock
import android.widget.RemoteViews
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.glance.GlanceModifier
import androidx.glance.action.Action
import androidx.glance.action.clickable
import androidx.glance.appwidget.action.actionStartActivity
import androidx.glance.appwidget.cornerRadius
import androidx.glance.background
import androidx.glance.layout.Alignment
import androidx.glance.layout.Row
import androidx.glance.layout.Spacer
import androidx.glance.layout.fillMaxWidth
import androidx.glance.layout.height
import androidx.glance.layout.padding
import androidx.glance.text.FontWeight
import androidx.glance.text.Text
import androidx.glance.text.TextStyle
import androidx.glance.unit.ColorProvider
import com.example.MainActivity
import com.example.R
import com.example.data.local.CuratedIslamicRepository
import com.example.data.local.PreferencesManager
import com.example.data.local.UserPreferencesState
import com.example.domain.engine.PrayerTimeCalculator
import com.example.domain.model.CityLocation
import com.example.domain.model.PrayerSchedule
import com.example.ui.theme.NoorLightingMode
import com.example.ui.theme.resolveIsSacredNight
import kotlinx.coroutines.flow.first

// ─────────────────────────────────────────────────────────────────────────
// نظام ألوان مزدوج (نهاري / ليلي مقدّس) لجميع الويدجتس
// ─────────────────────────────────────────────────────────────────────────

/**
 * إنشاء لوحة ألوان الويدجت ديناميكياً بناءً على وضع الإضاءة الحالي:
 * لوحة الليل المقدس أو اللوحة النهارية.
 */
fun createWidgetPalette(lightingMode: NoorLightingMode): NoorWidgetPalette {
    // The arguments in both branches are positional, so each drawable and color takes its role
    // from its place in NoorWidgetPalette's constructor: the flag, then five drawables, then eight
    // colors. Reordering them silently swaps roles and does not fail to compile.
    val isSacred = resolveIsSacredNight(lightingMode)
    return if (isSacred) {
        NoorWidgetPalette(
            true,
            R.drawable.widget_bg_night,
            R.drawable.widget_card_night,
            R.drawable.widget_pill_gold_night,
            R.drawable.widget_pill_emerald_night,
            R.drawable.widget_button_tasbih_night,
            ColorProvider(Color(0xFFE7C472)),
            ColorProvider(Color(0xFFF9E8B7)),
            ColorProvider(Color(0xFF4AD2A3)),
            ColorProvider(Color(0xFFF6F2E9)),
            ColorProvider(Color(0xFFA8B8D0)),
            ColorProvider(Color(0xFF1E324B)),
            ColorProvider(Color(0xFF203A4F)),
            ColorProvider(Color(0xFF101E33))
        )
    } else {
        NoorWidgetPalette(
            false,
            R.drawable.widget_bg_light,
            R.drawable.widget_card_light,
            R.drawable.widget_pill_gold_light,
            R.drawable.widget_pill_emerald_light,
            R.drawable.widget_button_tasbih_light,
            ColorProvider(Color(0xFF9B711E)),
            ColorProvider(Color(0xFF7B560E)),
            ColorProvider(Color(0xFF157A5B)),
            ColorProvider(Color(0xFF1B202C)),
            ColorProvider(Color(0xFF5D6577)),
            ColorProvider(Color(0xFFE2D6BF)),
            ColorProvider(Color(0xFFF3E4C2)),
            ColorProvider(Color(0xFFF7F0E3))
        )
    }
}

// ─────────────────────────────────────────────────────────────────────────
// دوال مساعدة مشتركة للويدجتس (Helper Functions)
// ─────────────────────────────────────────────────────────────────────────

/** قراءة الإعدادات المحفوظة بأمان مع معالجة الأخطاء وإرجاع إعدادات افتراضية عند الفشل. */
suspend fun loadSafePreferences(context: Context): UserPreferencesState {
    // Any exception from building the manager or reading the first emission gives a
    // default-constructed state. This includes the NoSuchElementException that first() throws when
    // the flow completes empty.
    return runCatching {
        PreferencesManager(context).preferencesFlow.first()
    }.getOrDefault(UserPreferencesState())
}

/** حساب جدول الصلاة الفلكي المحلي للمدينة المختارة أو لموقع GPS عند تفعيله. */
fun computeWidgetPrayerSchedule(prefs: UserPreferencesState): PrayerSchedule {
    // An unknown or stale selectedCityId falls back to the first curated city. first() throws if
    // the curated list is empty.
    var city = CuratedIslamicRepository.cities.firstOrNull { it.id == prefs.selectedCityId }
        ?: CuratedIslamicRepository.cities.first()

    // GPS replaces the city only when the flag is set and both coordinates are present. That check
    // is what keeps the !! calls below from throwing. The synthetic location uses the device's
    // default time zone, not one derived from the coordinates.
    if (prefs.useGpsCoordinates && prefs.gpsLatitude != null && prefs.gpsLongitude != null) {
        city = CityLocation(
            id = "gps",
            nameArabic = "موقعك الحالي",
            countryArabic = "تحديد جغرافي",
            latitude = prefs.gpsLatitude!!,
            longitude = prefs.gpsLongitude!!,
            timeZoneId = java.util.TimeZone.getDefault().id
        )
    }

    // The calculation method comes straight from preferences, and the GPS flag is passed along so
    // the calculator knows which source was used.
    return PrayerTimeCalculator.computeSchedule(
        city = city,
        method = prefs.calculationMethod,
        isGpsOn = prefs.useGpsCoordinates && prefs.gpsLatitude != null
    )
}

/** إنشاء Action للإطلاق مباشرة إلى شاشة محددة من شاشات التطبيق عبر مسار تنقل. */
fun actionStartNoorRoute(context: Context, route: String): Action {
    val intent = Intent(context, MainActivity::class.java).apply {
        // Putting the route in the action gives each route a distinct Intent under
        // Intent.filterEquals, which ignores extras. Without it, PendingIntents for different
        // routes could be treated as one, and a tap might open the wrong screen.
        action = "com.example.noor.WIDGET_ROUTE_$route"
        // NEW_TASK is required when starting from outside an activity. SINGLE_TOP with CLEAR_TOP
        // reuses an existing MainActivity and hands it the new intent instead of stacking another
        // instance.
        flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_CLEAR_TOP
        putExtra("extra_target_route", route)
    }
    return actionStartActivity(intent)
}

/** معدّل جذر الويدجت: خلفية ونقر وزوايا دائرية تتبع نصف قطر النظام على أندرويد 12 فما فوق. */
fun widgetRootModifier(context: Context, palette: NoorWidgetPalette, route: String, paddingDp: Int = 14) =
    GlanceModifier
        .fillMaxWidth()
        .background(androidx.glance.ImageProvider(palette.bgDrawableRes))
        .padding(paddingDp.dp)
        .clickable(actionStartNoorRoute(context, route))
        .let {
            // From Android 12 the corner follows the system widget background radius. Older
            // versions use a fixed 24dp.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                it.cornerRadius(android.R.dimen.system_app_widget_background_radius)
            } else {
                it.cornerRadius(24f.dp)
            }
        }

/** رأس موحد بعنوان وشارة نصية. */
@androidx.glance.GlanceComposable
@Composable
fun WidgetBrandHeader(
    title: String,
    badgeText: String,
    palette: NoorWidgetPalette,
    useEmerald: Boolean = false
) {
    // The Spacer's weight pushes the badge to the far end of the row, whatever the title's length.
    Row(
        modifier = GlanceModifier.fillMaxWidth(),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Text(
            text = title,
            style = TextStyle(
                color = palette.goldPrimary,
                fontSize = 13.sp,
                fontWeight = FontWeight.Bold
            ),
            maxLines = 1
        )
        Spacer(modifier = GlanceModifier.defaultWeight())
        // useEmerald switches the pill background and the badge text color together, so the badge
        // text keeps the color paired with its pill.
        Text(
            text = badgeText,
            modifier = GlanceModifier
                .background(androidx.glance.ImageProvider(
                    if (useEmerald) palette.emeraldPillDrawableRes else palette.goldPillDrawableRes
                ))
                .padding(horizontal = 8.dp, vertical = 3.dp),
            style = TextStyle(
                color = if (useEmerald) palette.emeraldAccent else palette.goldSoft,
                fontSize = 10.sp,
                fontWeight = FontWeight.Medium
            ),
            maxLines = 1
        )
    }
}

/** عداد تنازلي حي آمن داخل الويدجت باستخدام عنصر Chronometer الأصلي. */
@Composable
fun WidgetLiveCountdown(
    context: Context,
    countdownText: String,
    isDark: Boolean,
    compact: Boolean = false
) {
    // The parsed value is treated as the milliseconds remaining. Adding it to the current
    // elapsedRealtime puts the chronometer base at the target moment. For example, 90,000 ms left
    // at elapsedRealtime 1,000,000 gives a base of 1,090,000, so the display starts at 01:30 and
    // counts down to zero.
    val elapsedMillis = NoorWidgetHelpers.parseCountdownMillis(countdownText)
    val baseTimeRealtime = SystemClock.elapsedRealtime() + elapsedMillis

    // اختيار تخطيط XML المخصص بناءً على نمط العرض
    val layoutResId = when {
        // The two flags select one of four chronometer layouts, and each layout must contain the
        // widget_prayer_chrono view.
        compact && isDark -> R.layout.widget_chrono_compact_dark
        compact && !isDark -> R.layout.widget_chrono_compact_light
        !compact && isDark -> R.layout.widget_chrono_dark
        else -> R.layout.widget_chrono_light
    }

    val remoteViews = RemoteViews(context.packageName, layoutResId).apply {
        // A null format gives the chronometer's default display, and true starts it ticking
        // immediately.
        setChronometer(R.id.widget_prayer_chrono, baseTimeRealtime, null, true)
        setChronometerCountDown(R.id.widget_prayer_chrono, true)
    }

    // Embedding native RemoteViews lets the host advance the chronometer every second without the
    // widget being recomposed.
    androidx.glance.appwidget.AndroidRemoteViews(remoteViews)
}

/** عنصر شريط التقدم الموحد بلون زمردي. */
@androidx.glance.GlanceComposable
@Composable
fun WidgetProgressBar(progress: Float, palette: NoorWidgetPalette, heightDp: Int = 6) {
    // Progress is clamped into range, so 1.3 shows as full and -0.2 as empty. The 99dp corner
    // radius is far more than half the default 6dp height, which rounds the bar's ends fully.
    androidx.glance.appwidget.LinearProgressIndicator(
        progress = progress.coerceIn(0f, 1f),
        modifier = GlanceModifier
            .fillMaxWidth()
            .height(heightDp.dp)
            .cornerRadius(99.dp),
        color = palette.emeraldAccent,
        backgroundColor = palette.trackColor
    )
}
