/*
 * Stand-in for Google Play services location's LocationServices (the real play-services-location
 * artifact needs the Play services app, which no machine here has). It hands out the stand-in
 * FusedLocationProviderClient, which answers from Android's LocationManager.
 */
package com.google.android.gms.location

import android.content.Context

object LocationServices {
    @JvmStatic
    fun getFusedLocationProviderClient(context: Context): FusedLocationProviderClient =
        FusedLocationProviderClient(context.applicationContext)
}
