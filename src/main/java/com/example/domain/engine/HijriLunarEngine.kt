/*
 * Turns a millisecond timestamp into a HijriLunarSnapshot offline. computeSnapshot first gets the
 * Hijri day, zero-based month and year from extractHijriDate, which uses ICU and, if that throws,
 * a tabular formula built on julianDate. From those three values it derives the weekday, a
 * mean-cycle moon phase, a list of Arabic fasting notes and a 30-day grid. seasonalHighlight and
 * specialDayLabel add month-specific text keyed on the same month index, and no state is kept
 * between calls.
 */
package com.example.domain.engine

import android.icu.util.IslamicCalendar
import java.util.Calendar
import java.util.TimeZone
import kotlin.math.PI
import kotlin.math.cos
import kotlin.math.floor
import kotlin.math.roundToInt

/**
 * Hijri calendar context and mean synodic lunar phase approximation — offline, deterministic.
 */
object HijriLunarEngine {

    /** Mean synodic month ~29.53058867 days. */
    private const val SYNODIC_MONTH_DAYS = 29.53058867

    /**
     * Reference new moon (approximate epoch): 2000-01-06 18:14 UTC → millis.
     * Used only for relative phase cycling, not for exact ephemeris.
     */
    private const val REF_NEW_MOON_UTC_MILLIS = 947182440000L

    /**
     * Indexed by the zero-based Hijri month; extractHijriDate clamps the month to 0..11 so every
     * lookup here stays in range.
     */
    private val hijriMonthsArabic = listOf(
        "محرم", "صفر", "ربيع الأول", "ربيع الآخر",
        "جمادى الأولى", "جمادى الآخرة", "رجب", "شعبان",
        "رمضان", "شوال", "ذو القعدة", "ذو الحجة"
    )

    fun computeSnapshot(nowMillis: Long = System.currentTimeMillis()): HijriLunarSnapshot {
        val (hijriDay, hijriMonthIndex, hijriYear) = extractHijriDate(nowMillis)

        val cal = Calendar.getInstance()
        cal.timeInMillis = nowMillis
        // Weekday comes from the default time zone, so it follows the device clock, not UTC.
        val dow = cal.get(Calendar.DAY_OF_WEEK) // 1 Sunday .. 7 Saturday
        val isMondayOrThursday = dow == Calendar.MONDAY || dow == Calendar.THURSDAY

        // Before the reference the value goes negative; floor below still yields a fraction in [0,
        // 1), e.g. cycles -0.25 gives phaseFrac 0.75.
        val daysSinceRef = (nowMillis - REF_NEW_MOON_UTC_MILLIS).toDouble() / (24 * 60 * 60 * 1000.0)
        val cycles = daysSinceRef / SYNODIC_MONTH_DAYS
        val phaseFrac = (cycles - floor(cycles)).toFloat().coerceIn(0f, 1f)
        // Cosine curve over the cycle: phaseFrac 0 gives 0, 0.25 gives 50 and 0.5 gives 100
        // percent.
        val illuminationPercent = ((1.0 - cos(phaseFrac * 2.0 * PI)) * 50.0).roundToInt().coerceIn(0, 100)

        val phaseKind = when {
            // New moon wraps around both ends of the cycle, so a value rounded up to 1.0 still
            // lands here; e.g. 0.5 falls through to FULL_MOON.
            phaseFrac < 0.04f || phaseFrac > 0.96f -> LunarPhaseKind.NEW_MOON
            phaseFrac < 0.21f -> LunarPhaseKind.WAXING_CRESCENT
            phaseFrac < 0.29f -> LunarPhaseKind.FIRST_QUARTER
            phaseFrac < 0.46f -> LunarPhaseKind.WAXING_GIBBOUS
            phaseFrac < 0.55f -> LunarPhaseKind.FULL_MOON
            phaseFrac < 0.71f -> LunarPhaseKind.WANING_GIBBOUS
            phaseFrac < 0.79f -> LunarPhaseKind.LAST_QUARTER
            else -> LunarPhaseKind.WANING_CRESCENT
        }

        val whiteToday = hijriDay in 13..15
        val fastings = mutableListOf<String>()
        if (whiteToday) {
            fastings.add("اليوم من الأيام البيض المباركة (١٣، ١٤، ١٥) — يستحب صيامها")
        } else if (hijriDay < 13) {
            // Only reached for days 1..12, so daysLeft is 1..12; day 10 gives 3.
            val daysLeft = 13 - hijriDay
            fastings.add(
                "الأيام البيض تبدأ بعد $daysLeft ${if (daysLeft == 1) "يوم" else "أيام"} (١٣، ١٤، ١٥ ${hijriMonthsArabic[hijriMonthIndex]})"
            )
        } else {
            fastings.add("الأيام البيض القادمة في ١٣، ١٤، ١٥ من الشهر الهجري القادم")
        }
        if (isMondayOrThursday) {
            fastings.add("اليوم سنة نبوية للصيام (الإثنين والخميس تُعرض فيها الأعمال)")
        } else {
            fastings.add("صيام الإثنين والخميس سنةٌ ثابتة أسبوعياً")
        }
        // Adds a third line only when seasonalHighlight has text for this month and day.
        seasonalHighlight(hijriMonthIndex, hijriDay).let { if (it != null) fastings.add(it) }

        val monthStrip = (1..30).map { day ->
            val dayOfWeekCal = ((dow - 1) + (day - hijriDay)).mod(7) + 1
            HijriDayEntry(
                hijriDay = day,
                dayOfWeekCalendar = dayOfWeekCal,
                isToday = day == hijriDay,
                isWhiteDay = day in 13..15,
                isSunnahFastingDay = dayOfWeekCal == Calendar.MONDAY || dayOfWeekCal == Calendar.THURSDAY,
                specialOccasionArabic = specialDayLabel(hijriMonthIndex, day)
            )
        }

        val monthNameArabic = hijriMonthsArabic[hijriMonthIndex]
        return HijriLunarSnapshot(
            hijriDay = hijriDay,
            hijriMonthIndex = hijriMonthIndex,
            hijriMonthNameArabic = monthNameArabic,
            hijriYear = hijriYear,
            formattedHijriArabic = "$hijriDay $monthNameArabic $hijriYear هـ",
            phaseFraction = phaseFrac,
            illuminationPercent = illuminationPercent,
            phaseKind = phaseKind,
            isWhiteDayToday = whiteToday,
            isMondayOrThursday = isMondayOrThursday,
            upcomingVirtuousHighlights = fastings.toList(),
            monthGrid = monthStrip
        )
    }

    /**
     * Month indices 0 and 11 produce text only through day 10; 7, 8 and 9 produce it all month;
     * any other month gives null.
     */
    private fun seasonalHighlight(monthIndex: Int, day: Int): String? = when (monthIndex) {
        0 -> if (day <= 10) "عاشوراء في ١٠ محرم: صيامه يكفّر السنة الماضية" else null
        7 -> "شهر شعبان: شهر تُرفع فيه الأعمال وتكثُر فيه التلاوة"
        8 -> "شهر رمضان المبارك: شهر القرآن وليلة القدر في العشر الأواخر"
        9 -> "شهر شوال: صيام ستّ من شوال يعدل صيام الدهر"
        11 -> if (day <= 10) "عشر ذي الحجة ويوم عرفة (٩ ذي الحجة): أعظم أيام العام عملاً صالحاً" else null
        else -> null
    }

    /**
     * White-day labels apply in every month; the month-specific cases never overlap days 13..15.
     */
    private fun specialDayLabel(monthIndex: Int, day: Int): String? = when {
        monthIndex == 0 && day == 10 -> "عاشوراء"
        monthIndex == 8 && day in 21..29 -> "العشر الأواخر"
        monthIndex == 11 && day == 9 -> "يوم عرفة"
        monthIndex == 11 && day == 10 -> "عيد الأضحى"
        day in 13..15 -> "أيام بيض"
        else -> null
    }

    /**
     * Hijri extraction via [IslamicCalendar]. Falls back to integer tabular arithmetic
     * on the Julian day number if ICU throws.
     */
    private fun extractHijriDate(nowMillis: Long): Triple<Int, Int, Int> {
        // Any Throwable from the ICU path, errors included, switches to the tabular fallback.
        return try {
            val islamic = IslamicCalendar()
            islamic.timeInMillis = nowMillis
            // Clamping keeps the day and month within the ranges that later list lookups and grid
            // flags assume.
            val day = islamic.get(Calendar.DAY_OF_MONTH).coerceIn(1, 30)
            val month = islamic.get(Calendar.MONTH).coerceIn(0, 11)
            val year = islamic.get(Calendar.YEAR)
            Triple(day, month, year)
        } catch (_: Throwable) {
            // Tabular Hijri conversion from the Julian day number (30-year cycles of 10631 days).
            val cal = Calendar.getInstance(TimeZone.getDefault())
            cal.timeInMillis = nowMillis
            val y = cal.get(Calendar.YEAR)
            val m = cal.get(Calendar.MONTH) + 1
            val d = cal.get(Calendar.DAY_OF_MONTH)
            // julianDate returns a half-day value, so adding 0.5 gives the integer day number;
            // 2000-01-01 gives 2451544.5, so jdn 2451545.
            val jdn = (julianDate(y, m, d) + 0.5).toLong()
            val cycle = (jdn - 1937809L) / 10631L
            val dayInCycle = jdn - 1937808L - 10631L * cycle + 354L
            val yearInCycle = (10985L - dayInCycle) / 5316L * (50L * dayInCycle / 17719L) +
                dayInCycle / 5670L * (43L * dayInCycle / 15238L)
            val dayOfYear = dayInCycle - (30L - yearInCycle) / 15L * (17719L * yearInCycle / 50L) -
                yearInCycle / 16L * (15238L * yearInCycle / 43L) + 29L
            // dayOfYear carries a 29-day offset; e.g. dayOfYear 60 gives month index 1 and, below,
            // day 60 - 59 = 1.
            val hm = ((24L * dayOfYear / 709L).toInt() - 1).coerceIn(0, 11)
            val hd = (dayOfYear - (hm + 1) * 709 / 24).toInt().coerceIn(1, 30)
            Triple(hd, hm, (cycle * 30L + yearInCycle - 30L).toInt())
        }
    }

    /** Julian date for a Gregorian calendar day. */
    private fun julianDate(year: Int, month: Int, day: Int): Double {
        var y = year
        var m = month
        // January and February count as months 13 and 14 of the previous year, so the leap day
        // falls at the end of the counted year.
        if (m <= 2) {
            y -= 1
            m += 12
        }
        val a = Math.floor(y.toDouble() / 100.0)
        val b = 2.0 - a + Math.floor(a / 4.0)
        // Example: 2000-01-01 gives a 19, b -13, and 2452653 + 428 + 1 - 13 - 1524.5 = 2451544.5.
        return Math.floor(365.25 * (y + 4716).toDouble()) + Math.floor(30.6001 * (m + 1).toDouble()) +
            day.toDouble() + b - 1524.5
    }
}
