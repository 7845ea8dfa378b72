/*
 * Pins computeSnapshot to one known instant at noon UTC. It must be 15 Ramadan 1445 under a full
 * moon, and a white day both in the snapshot and in the month-grid cell marked as today.
 */
package com.example.domain.engine

import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import java.util.Calendar
import java.util.TimeZone

@RunWith(AndroidJUnit4::class)
class HijriLunarEngineTest {
    @Test
    fun march25of2024IsFifteenRamadan1445UnderAFullMoon() {
        val noonUtc = Calendar.getInstance(TimeZone.getTimeZone("UTC")).apply {
            clear(); set(2024, Calendar.MARCH, 25, 12, 0, 0)
        }.timeInMillis
        val snapshot = HijriLunarEngine.computeSnapshot(noonUtc)
        assertEquals(15, snapshot.hijriDay)
        // hijriMonthIndex is zero-based, so the ninth month has index 8.
        assertEquals(8, snapshot.hijriMonthIndex) // Ramadan
        assertEquals(1445, snapshot.hijriYear)
        assertEquals(LunarPhaseKind.FULL_MOON, snapshot.phaseKind)
        assertTrue(snapshot.isWhiteDayToday)
        assertTrue(snapshot.monthGrid.single { it.isToday }.isWhiteDay)
    }
}
