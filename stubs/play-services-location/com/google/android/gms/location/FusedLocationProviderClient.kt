/*
 * Stand-in for Google Play services location's FusedLocationProviderClient (the real
 * play-services-location artifact needs the Play services app, which no machine here has). It
 * answers from Android's LocationManager, which Robolectric can feed, and returns the real
 * play-services-tasks Task type. Like the platform, it throws SecurityException without a
 * location permission.
 */
package com.google.android.gms.location

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationManager
import android.os.CancellationSignal
import android.os.Handler
import android.os.Looper
import androidx.core.content.ContextCompat
import androidx.core.location.LocationManagerCompat
import com.google.android.gms.tasks.CancellationToken
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.TaskCompletionSource

class FusedLocationProviderClient internal constructor(private val context: Context) {
    private val locationManager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager

    val lastLocation: Task<Location?>
        get() {
            requirePermission()
            val newest = lastKnownLocations().maxByOrNull { it.time }
            return TaskCompletionSource<Location?>().apply { setResult(newest) }.task
        }

    /**
     * Completes with a location no older than the request's max update age, with a new fix from
     * the best enabled provider, or with null when no provider is enabled or the duration passes.
     * Cancelling the token cancels the task.
     */
    fun getCurrentLocation(request: CurrentLocationRequest, cancellationToken: CancellationToken?): Task<Location?> {
        requirePermission()
        val source = if (cancellationToken != null) {
            TaskCompletionSource<Location?>(cancellationToken)
        } else {
            TaskCompletionSource<Location?>()
        }
        val now = System.currentTimeMillis()
        val recent = lastKnownLocations()
            .filter { now - it.time <= request.maxUpdateAgeMillis }
            .maxByOrNull { it.time }
        if (recent != null) {
            source.trySetResult(recent)
            return source.task
        }
        val order = if (request.priority == Priority.PRIORITY_HIGH_ACCURACY) PROVIDERS else PROVIDERS.reversed()
        val provider = order.firstOrNull { runCatching { locationManager.isProviderEnabled(it) }.getOrDefault(false) }
        if (provider == null) {
            source.trySetResult(null)
            return source.task
        }
        val signal = CancellationSignal()
        cancellationToken?.onCanceledRequested { signal.cancel() }
        LocationManagerCompat.getCurrentLocation(
            locationManager,
            provider,
            signal,
            ContextCompat.getMainExecutor(context),
        ) { location -> source.trySetResult(location) }
        if (request.durationMillis != Long.MAX_VALUE) {
            Handler(Looper.getMainLooper()).postDelayed({
                signal.cancel()
                source.trySetResult(null)
            }, request.durationMillis)
        }
        return source.task
    }

    private fun lastKnownLocations(): List<Location> =
        PROVIDERS.mapNotNull { provider -> runCatching { locationManager.getLastKnownLocation(provider) }.getOrNull() }

    private fun requirePermission() {
        val granted = listOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
            .any { ContextCompat.checkSelfPermission(context, it) == PackageManager.PERMISSION_GRANTED }
        if (!granted) throw SecurityException("Location permission is not granted.")
    }

    private companion object {
        val PROVIDERS = listOf(LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER)
    }
}
