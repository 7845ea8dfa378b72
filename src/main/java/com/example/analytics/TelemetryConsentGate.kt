/*
 * Holds the consent flag with a counter bumped on every change, so tokens issued under earlier
 * states fail isCurrent.
 */
package com.example.analytics

internal class TelemetryConsentGate {
    @Volatile private var enabled = false
    @Volatile private var generation = 0L

    @Synchronized
    fun setEnabled(value: Boolean): Long {
        generation++
        enabled = value
        return generation
    }

    @Synchronized
    fun currentEnabledGeneration(): Long? = generation.takeIf { enabled }

    @Synchronized
    fun isCurrent(generationToken: Long): Boolean = enabled && generation == generationToken
}
