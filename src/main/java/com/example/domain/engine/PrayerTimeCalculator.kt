/*
 * Computes the day's prayer times offline from the sun's position (declination and equation of
 * time) for a city or GPS fix, on the date of a timestamp in the location's time zone, with the
 * twilight angles of the chosen PrayerCalculationMethod. AUTO picks the method used in the
 * location's region. Also gives the date key used to stamp "today" and the Arabic Hijri date.
 */
package com.example.domain.engine

import com.example.domain.model.CityLocation
import com.example.domain.model.PrayerCalculationMethod
import com.example.domain.model.PrayerKey
import com.example.domain.model.PrayerSchedule
import com.example.domain.model.PrayerTimeEntry
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import kotlin.math.abs
import kotlin.math.acos
import kotlin.math.asin
import kotlin.math.atan
import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.floor
import kotlin.math.sin
import kotlin.math.tan

object PrayerTimeCalculator {

    private const val KAABA_LAT = 21.4225
    private const val KAABA_LNG = 39.8262

    /** Refraction plus the sun's semi-diameter at sunrise and sunset. */
    private const val SUNRISE_ANGLE = 0.833

    private const val DAY_MILLIS = 86_400_000L

    fun computeSchedule(
        city: CityLocation,
        method: PrayerCalculationMethod,
        isGpsOn: Boolean,
        timestamp: Long = System.currentTimeMillis()
    ): PrayerSchedule {
        val zone = TimeZone.getTimeZone(city.timeZoneId)
        val resolved = resolveMethod(method, city)
        val today = dayTimes(city, resolved, zone, timestamp)
        val dayStart = startOfDay(timestamp, zone)

        // Millis of each prayer today; once Isha has passed, the next prayer is tomorrow's Fajr.
        val prayerMillis = today.map { (key, hours) -> key to dayStart + (hours * 3_600_000.0).toLong() }
        val obligatory = prayerMillis.filter { it.first.isObligatory }
        val next = obligatory.firstOrNull { it.second > timestamp }
        val nextMillis: Long
        val previousMillis: Long
        if (next != null) {
            nextMillis = next.second
            val idx = obligatory.indexOf(next)
            previousMillis = if (idx > 0) {
                obligatory[idx - 1].second
            } else {
                // Before Fajr the interval runs from yesterday's Isha.
                val yesterday = dayTimes(city, resolved, zone, timestamp - DAY_MILLIS)
                startOfDay(timestamp - DAY_MILLIS, zone) + (yesterday.last().second * 3_600_000.0).toLong()
            }
        } else {
            val tomorrow = dayTimes(city, resolved, zone, timestamp + DAY_MILLIS)
            nextMillis = startOfDay(timestamp + DAY_MILLIS, zone) + (tomorrow.first().second * 3_600_000.0).toLong()
            previousMillis = obligatory.last().second
        }
        val nextKey = next?.first ?: PrayerKey.FAJR

        val entries = today.map { (key, hours) ->
            val totalMinutes = Math.round(hours * 60.0).toInt().mod(24 * 60)
            val hour24 = totalMinutes / 60
            val minute = totalMinutes % 60
            PrayerTimeEntry(
                key = key,
                formattedTime = formatTime(hour24, minute),
                hour24 = hour24,
                minute = minute,
                isNext = key == nextKey
            )
        }

        val remaining = (nextMillis - timestamp).coerceAtLeast(0L) / 1000L
        val countdown = String.format(
            Locale.US, "%02d:%02d:%02d", remaining / 3600, (remaining % 3600) / 60, remaining % 60
        )
        val span = (nextMillis - previousMillis).coerceAtLeast(1L)
        val progress = ((timestamp - previousMillis).toFloat() / span).coerceIn(0f, 1f)

        val gregorian = SimpleDateFormat("EEEE d MMMM yyyy", Locale("ar")).apply { timeZone = zone }
            .format(Date(timestamp))

        return PrayerSchedule(
            city = city,
            hijriDateArabic = formatHijriDateArabic(timestamp),
            gregorianDateArabic = gregorian,
            entries = entries,
            nextPrayer = entries.firstOrNull { it.isNext },
            countdownText = countdown,
            intervalProgress = progress,
            qiblaBearingDegrees = qiblaBearing(city.latitude, city.longitude),
            isFromGps = isGpsOn
        )
    }

    /** The device's local date as yyyy-MM-dd, the key that marks "today". */
    fun currentDateKey(nowMillis: Long = System.currentTimeMillis()): String =
        SimpleDateFormat("yyyy-MM-dd", Locale.US).format(Date(nowMillis))

    fun formatHijriDateArabic(nowMillis: Long = System.currentTimeMillis()): String =
        HijriLunarEngine.computeSnapshot(nowMillis).formattedHijriArabic

    /**
     * AUTO: Umm al-Qura in the Arabian Peninsula, the Egyptian authority in Africa and the Levant,
     * Karachi in South Asia, the Muslim World League elsewhere (region taken from the time zone).
     */
    fun resolveMethod(method: PrayerCalculationMethod, city: CityLocation): PrayerCalculationMethod {
        if (method != PrayerCalculationMethod.AUTO) return method
        val zone = city.timeZoneId
        return when {
            zone in setOf(
                "Asia/Riyadh", "Asia/Aden", "Asia/Kuwait", "Asia/Qatar", "Asia/Bahrain",
                "Asia/Dubai", "Asia/Muscat"
            ) -> PrayerCalculationMethod.UMM_AL_QURA
            zone.startsWith("Africa/") || zone in setOf(
                "Asia/Amman", "Asia/Beirut", "Asia/Damascus", "Asia/Baghdad", "Asia/Gaza",
                "Asia/Hebron", "Asia/Jerusalem"
            ) -> PrayerCalculationMethod.EGYPTIAN
            zone in setOf(
                "Asia/Karachi", "Asia/Kolkata", "Asia/Calcutta", "Asia/Dhaka", "Asia/Kabul"
            ) -> PrayerCalculationMethod.KARACHI
            else -> PrayerCalculationMethod.MUSLIM_WORLD_LEAGUE
        }
    }

    /** Initial bearing from the location to the Kaaba, in degrees clockwise from true north. */
    private fun qiblaBearing(lat: Double, lng: Double): Double {
        val phi = Math.toRadians(lat)
        val phiK = Math.toRadians(KAABA_LAT)
        val dLng = Math.toRadians(KAABA_LNG - lng)
        val y = sin(dLng)
        val x = cos(phi) * tan(phiK) - sin(phi) * cos(dLng)
        return (Math.toDegrees(atan2(y, x)) + 360.0) % 360.0
    }

    private fun startOfDay(millis: Long, zone: TimeZone): Long =
        Calendar.getInstance(zone).apply {
            timeInMillis = millis
            set(Calendar.HOUR_OF_DAY, 0)
            set(Calendar.MINUTE, 0)
            set(Calendar.SECOND, 0)
            set(Calendar.MILLISECOND, 0)
        }.timeInMillis

    /** Local clock hours (from the day's midnight) of the six times, in PrayerKey order. */
    private fun dayTimes(
        city: CityLocation,
        method: PrayerCalculationMethod,
        zone: TimeZone,
        timestamp: Long
    ): List<Pair<PrayerKey, Double>> {
        val cal = Calendar.getInstance(zone).apply { timeInMillis = timestamp }
        val year = cal.get(Calendar.YEAR)
        val month = cal.get(Calendar.MONTH) + 1
        val day = cal.get(Calendar.DAY_OF_MONTH)
        val offsetHours = zone.getOffset(startOfDay(timestamp, zone) + 12 * 3_600_000L) / 3_600_000.0
        val lat = city.latitude
        val lng = city.longitude
        // Julian day of local midnight's date, shifted by longitude so the sun's position is taken
        // near the place's own noon.
        val jDate = julianDay(year, month, day) - lng / (15.0 * 24.0)

        fun noon(hours: Double): Double {
            val eqt = sunPosition(jDate + hours / 24.0).second
            return 12.0 - eqt
        }

        /** Hours of the sun reaching [angle] below the horizon before (ccw) or after noon. */
        fun angleTime(angle: Double, hours: Double, ccw: Boolean): Double {
            val decl = sunPosition(jDate + hours / 24.0).first
            val n = noon(hours)
            val cosT = (-sin(Math.toRadians(angle)) - sin(Math.toRadians(decl)) * sin(Math.toRadians(lat))) /
                (cos(Math.toRadians(decl)) * cos(Math.toRadians(lat)))
            val t = Math.toDegrees(acos(cosT)) / 15.0
            return n + if (ccw) -t else t
        }

        fun asrTime(hours: Double): Double {
            val decl = sunPosition(jDate + hours / 24.0).first
            // Shadow length equal to the object's height plus its noon shadow.
            val elevation = -Math.toDegrees(atan(1.0 / (1.0 + tan(Math.toRadians(abs(lat - decl))))))
            return angleTime(elevation, hours, ccw = false)
        }

        // Two passes: the first with rough day fractions, the second at the times just found.
        var fajr = 5.0; var sunrise = 6.0; var dhuhr = 12.0; var asr = 13.0; var sunset = 18.0; var isha = 18.0
        repeat(2) {
            fajr = angleTime(method.fajrAngle, fajr, ccw = true)
            sunrise = angleTime(SUNRISE_ANGLE, sunrise, ccw = true)
            dhuhr = noon(dhuhr)
            asr = asrTime(asr)
            sunset = angleTime(SUNRISE_ANGLE, sunset, ccw = false)
            if (method.ishaMinutesAfterMaghrib == null) isha = angleTime(method.ishaAngle, isha, ccw = false)
        }
        method.ishaMinutesAfterMaghrib?.let { isha = sunset + it / 60.0 }

        // Where the twilight angle is never reached (high latitudes in summer), Fajr and Isha take
        // the angle's share (angle / 60) of the night from sunrise and sunset.
        val night = 24.0 - (sunset - sunrise)
        if (fajr.isNaN() || sunrise - fajr > method.fajrAngle / 60.0 * night) {
            fajr = sunrise - method.fajrAngle / 60.0 * night
        }
        if (method.ishaMinutesAfterMaghrib == null &&
            (isha.isNaN() || isha - sunset > method.ishaAngle / 60.0 * night)
        ) {
            isha = sunset + method.ishaAngle / 60.0 * night
        }

        val shift = offsetHours - lng / 15.0
        return listOf(
            PrayerKey.FAJR to fajr + shift,
            PrayerKey.SUNRISE to sunrise + shift,
            PrayerKey.DHUHR to dhuhr + shift,
            PrayerKey.ASR to asr + shift,
            PrayerKey.MAGHRIB to sunset + shift,
            PrayerKey.ISHA to isha + shift
        )
    }

    /** Sun declination (degrees) and equation of time (hours) for a Julian day. */
    private fun sunPosition(jd: Double): Pair<Double, Double> {
        val d = jd - 2451545.0
        val g = fixAngle(357.529 + 0.98560028 * d)
        val q = fixAngle(280.459 + 0.98564736 * d)
        val l = fixAngle(q + 1.915 * sin(Math.toRadians(g)) + 0.020 * sin(Math.toRadians(2 * g)))
        val e = 23.439 - 0.00000036 * d
        val ra = fixHour(
            Math.toDegrees(atan2(cos(Math.toRadians(e)) * sin(Math.toRadians(l)), cos(Math.toRadians(l)))) / 15.0
        )
        val decl = Math.toDegrees(asin(sin(Math.toRadians(e)) * sin(Math.toRadians(l))))
        var eqt = q / 15.0 - ra
        // Keep the equation of time within ±12 hours.
        eqt -= 24.0 * floor((eqt + 12.0) / 24.0)
        return decl to eqt
    }

    private fun julianDay(year: Int, month: Int, day: Int): Double {
        var y = year
        var m = month
        if (m <= 2) {
            y -= 1
            m += 12
        }
        val a = floor(y / 100.0)
        val b = 2 - a + floor(a / 4.0)
        return floor(365.25 * (y + 4716)) + floor(30.6001 * (m + 1)) + day + b - 1524.5
    }

    private fun fixAngle(a: Double): Double = a - 360.0 * floor(a / 360.0)

    private fun fixHour(h: Double): Double = h - 24.0 * floor(h / 24.0)

    private fun formatTime(hour24: Int, minute: Int): String {
        val hour12 = if (hour24 % 12 == 0) 12 else hour24 % 12
        val suffix = if (hour24 < 12) "ص" else "م"
        return String.format(Locale.US, "%02d:%02d %s", hour12, minute, suffix)
    }
}
