/*
 * Stand-in for Google Play services location's CurrentLocationRequest (the real
 * play-services-location artifact needs the Play services app, which no machine here has). It
 * carries the request values that FusedLocationProviderClient reads.
 */
package com.google.android.gms.location

class CurrentLocationRequest private constructor(
    val priority: Int,
    val granularity: Int,
    val maxUpdateAgeMillis: Long,
    val durationMillis: Long,
) {
    class Builder {
        private var priority = Priority.PRIORITY_HIGH_ACCURACY
        private var granularity = Granularity.GRANULARITY_PERMISSION_LEVEL
        private var maxUpdateAgeMillis = 60_000L
        private var durationMillis = Long.MAX_VALUE

        fun setPriority(priority: Int) = apply { this.priority = priority }
        fun setGranularity(granularity: Int) = apply { this.granularity = granularity }
        fun setMaxUpdateAgeMillis(maxUpdateAgeMillis: Long) = apply { this.maxUpdateAgeMillis = maxUpdateAgeMillis }
        fun setDurationMillis(durationMillis: Long) = apply { this.durationMillis = durationMillis }
        fun build() = CurrentLocationRequest(priority, granularity, maxUpdateAgeMillis, durationMillis)
    }
}
