/*
 * Stand-in for Google Play services location's Priority (the real play-services-location artifact
 * needs the Play services app, which no machine here has). Only the constant the app uses.
 */
package com.google.android.gms.location

object Priority {
    const val PRIORITY_HIGH_ACCURACY = 100
}
