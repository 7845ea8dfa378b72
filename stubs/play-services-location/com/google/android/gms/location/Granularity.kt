/*
 * Stand-in for Google Play services location's Granularity (the real play-services-location
 * artifact needs the Play services app, which no machine here has). Only the constant the app
 * uses.
 */
package com.google.android.gms.location

object Granularity {
    const val GRANULARITY_PERMISSION_LEVEL = 0
}
