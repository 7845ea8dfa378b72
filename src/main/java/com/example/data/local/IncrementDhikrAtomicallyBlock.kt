/*
 * Adds one to the dhikr counter inside a preferences edit, wraps it back to 1 once it passes the
 * target, and raises a lifetime total that stops at its cap; the BooleanRef is left holding
 * whether this step hit the target exactly.
 */
package com.example.data.local

import androidx.datastore.preferences.core.MutablePreferences
import com.example.data.local.PreferencesManager.Keys
import kotlin.jvm.internal.Ref
import kotlin.ranges.coerceAtLeast
import kotlin.ranges.coerceIn

internal class IncrementDhikrAtomicallyBlock(
    private val reachedTarget: Ref.BooleanRef,
) {
    suspend operator fun invoke(prefs: MutablePreferences) {
        val target = (prefs[Keys.DHIKR_TARGET] ?: 33).coerceIn(1, 10_000)
        val previousCurrent = (prefs[Keys.DHIKR_CURRENT] ?: 0).coerceAtLeast(0)
        val nextCurrent = previousCurrent + 1

        // With target 33 and a stored 32, the next value is 33 and the flag is true; a stored 33
        // gives 34, so the flag is false and the counter resets to 1.
        reachedTarget.element = nextCurrent == target
        // Counter starts over at 1 once it goes past the target.
        prefs[Keys.DHIKR_CURRENT] = if (nextCurrent > target) 1 else nextCurrent

        // Lifetime count stops at Int.MAX_VALUE instead of overflowing.
        val lifetime = (prefs[Keys.DHIKR_LIFETIME] ?: 0).coerceAtLeast(0)
        prefs[Keys.DHIKR_LIFETIME] = if (lifetime == Int.MAX_VALUE) lifetime else lifetime + 1
    }
}
