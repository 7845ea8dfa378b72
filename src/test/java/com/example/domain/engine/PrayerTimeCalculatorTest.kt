/*
 * Compares computeSchedule with published timetables, within two minutes: Makkah under Umm al-Qura
 * and Cairo under the Egyptian method. It also checks that AUTO gives Cairo the Egyptian schedule
 * and that Dhuhr is the next prayer at 09:00. Each date is 09:00 in the city's own time zone, so
 * expected clock times need no conversion.
 */
package com.example.domain.engine

import androidx.test.ext.junit.runners.AndroidJUnit4
import com.example.domain.model.CityLocation
import com.example.domain.model.PrayerCalculationMethod
import com.example.domain.model.PrayerKey
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import java.util.Calendar
import java.util.TimeZone

@RunWith(AndroidJUnit4::class)
class PrayerTimeCalculatorTest {
    private val makkah = CityLocation("makkah", "مكة المكرمة", "السعودية", 21.4225, 39.8262, "Asia/Riyadh")
    private val cairo = CityLocation("cairo", "القاهرة", "مصر", 30.0444, 31.2357, "Africa/Cairo")

    private fun morningOf(city: CityLocation, y: Int, m: Int, d: Int): Long =
        Calendar.getInstance(TimeZone.getTimeZone(city.timeZoneId)).apply {
            // clear() drops the current time's seconds and milliseconds. m - 1 turns a calendar
            // month (1 = January) into Calendar's zero-based index.
            clear(); set(y, m - 1, d, 9, 0, 0)
        }.timeInMillis

    /** Each expected time is "HH:mm"; the computed one must fall within two minutes of it. */
    private fun assertNear(city: CityLocation, method: PrayerCalculationMethod, date: Long, expected: Map<PrayerKey, String>) {
        val schedule = PrayerTimeCalculator.computeSchedule(city, method, false, date)
        expected.forEach { (key, time) ->
            val entry = schedule.entries.single { it.key == key }
            val (h, m) = time.split(":").map { it.toInt() }
            // Both times become minutes since midnight, so 12:24 gives 744. The difference does
            // not wrap around midnight, and none of the expected times needs it to.
            val diff = Math.abs(entry.hour24 * 60 + entry.minute - (h * 60 + m))
            assertTrue("${city.id} $key ${entry.hour24}:${entry.minute} vs $time", diff <= 2)
        }
    }

    @Test
    fun makkahUmmAlQuraMatchesPublishedTimes() {
        assertNear(
            makkah, PrayerCalculationMethod.UMM_AL_QURA, morningOf(makkah, 2024, 1, 1),
            mapOf(
                PrayerKey.FAJR to "05:38", PrayerKey.SUNRISE to "06:59", PrayerKey.DHUHR to "12:24",
                PrayerKey.ASR to "15:29", PrayerKey.MAGHRIB to "17:50", PrayerKey.ISHA to "19:20"
            )
        )
    }

    @Test
    fun cairoEgyptianMatchesPublishedTimes() {
        assertNear(
            cairo, PrayerCalculationMethod.EGYPTIAN, morningOf(cairo, 2024, 3, 20),
            mapOf(
                PrayerKey.FAJR to "04:32", PrayerKey.SUNRISE to "05:58", PrayerKey.DHUHR to "12:03",
                PrayerKey.ASR to "15:30", PrayerKey.MAGHRIB to "18:07", PrayerKey.ISHA to "19:25"
            )
        )
    }

    @Test
    fun autoUsesTheRegionsMethodAndCountsDownToTheNextPrayer() {
        val at = morningOf(cairo, 2024, 3, 20)
        val auto = PrayerTimeCalculator.computeSchedule(cairo, PrayerCalculationMethod.AUTO, false, at)
        val egyptian = PrayerTimeCalculator.computeSchedule(cairo, PrayerCalculationMethod.EGYPTIAN, false, at)
        assertEquals(egyptian.entries, auto.entries)
        // At 09:00 the next prayer is Dhuhr (sunrise is not counted).
        assertEquals(PrayerKey.DHUHR, auto.nextPrayer?.key)
        // Dhuhr near 12:03 is about three hours after 09:00, so within the allowed drift the
        // countdown starts with 02 or 03, then minutes and seconds.
        assertTrue(auto.countdownText.matches(Regex("0[23]:\\d\\d:\\d\\d")))
    }
}
