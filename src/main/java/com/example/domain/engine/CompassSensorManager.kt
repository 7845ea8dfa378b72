/*
 * Turns device motion sensors into a smoothed compass heading in degrees, exposed as a StateFlow.
 * start registers either the rotation-vector sensor alone or the accelerometer and magnetometer
 * pair, and stop unregisters everything. Readings arrive in onSensorChanged, which converts them
 * to a 0..360 azimuth either directly or through fallback fusion. Every raw heading then passes
 * through publishSmoothed, which keeps one running value and writes it to the flow.
 */
package com.example.domain.engine

import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * Sensor listener for compass azimuth (heading).
 *
 * Prefers TYPE_ROTATION_VECTOR when available.
 * Without it: TYPE_ACCELEROMETER + TYPE_MAGNETIC_FIELD fused via
 * SensorManager.getRotationMatrix + getOrientation.
 */
class CompassSensorManager(context: Context) : SensorEventListener {
    /**
     * Null when the service is unavailable; every later use short-circuits, so start and stop do
     * nothing.
     */
    private val sensorManager = context.getSystemService(Context.SENSOR_SERVICE) as? SensorManager
    private val rotationSensor = sensorManager?.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR)
    private val accelerometer = sensorManager?.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)
    private val magnetometer = sensorManager?.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD)

    /**
     * Stays null until the first reading, and stays null for good when no sensor gets registered.
     */
    private val _azimuthDegrees = MutableStateFlow<Float?>(null)
    val azimuthDegrees: StateFlow<Float?> = _azimuthDegrees.asStateFlow()

    val hasCompassHardware: Boolean
        get() = rotationSensor != null || (accelerometer != null && magnetometer != null)

    // Reused buffers: no per-sample heap churn (this listener fires at sensor rate)
    private val rotationMatrix = FloatArray(9)
    private val orientationAngles = FloatArray(3)
    private val accelValues = FloatArray(3)
    private val magnetValues = FloatArray(3)
    private var hasAccel = false
    private var hasMagnet = false

    // Shortest-arc smoothing state (circular-safe across the 0°/360° seam)
    private var smoothedAzimuth: Float? = null

    /**
     * The rotation vector wins when present, so the fallback pair is never registered alongside
     * it.
     */
    fun start() {
        val manager = sensorManager ?: return
        when {
            rotationSensor != null -> {
                manager.registerListener(this, rotationSensor, SensorManager.SENSOR_DELAY_UI)
            }
            accelerometer != null && magnetometer != null -> {
                manager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_UI)
                manager.registerListener(this, magnetometer, SensorManager.SENSOR_DELAY_UI)
            }
        }
    }

    /**
     * smoothedAzimuth is not reset, so after a restart smoothing resumes from the last heading.
     */
    fun stop() {
        sensorManager?.unregisterListener(this)
    }

    override fun onSensorChanged(event: SensorEvent) {
        when (event.sensor.type) {
            Sensor.TYPE_ROTATION_VECTOR -> {
                SensorManager.getRotationMatrixFromVector(rotationMatrix, event.values)
                SensorManager.getOrientation(rotationMatrix, orientationAngles)
                // Android azimuth: -PI..PI (north = 0) → degrees 0..360
                val deg = (Math.toDegrees(orientationAngles[0].toDouble()) + 360.0) % 360.0
                publishSmoothed(deg.toFloat())
            }
            Sensor.TYPE_ACCELEROMETER -> {
                System.arraycopy(event.values, 0, accelValues, 0, 3)
                hasAccel = true
                computeFallbackOrientation()
            }
            Sensor.TYPE_MAGNETIC_FIELD -> {
                System.arraycopy(event.values, 0, magnetValues, 0, 3)
                hasMagnet = true
                computeFallbackOrientation()
            }
        }
    }

    private fun computeFallbackOrientation() {
        // Nothing is published until both sensors have reported at least once; after that, each
        // new sample from either one is fused with the other's latest stored values.
        if (!hasAccel || !hasMagnet) return
        // Fuse gravity (accel) with north (magnet) into a rotation matrix, then read the azimuth.
        if (SensorManager.getRotationMatrix(rotationMatrix, null, accelValues, magnetValues)) {
            // Reached only when getRotationMatrix returns true; otherwise nothing is published and
            // the flow keeps its previous heading.
            SensorManager.getOrientation(rotationMatrix, orientationAngles)
            // Example: an orientation angle of -90° becomes (-90 + 360) % 360 = 270°.
            val deg = (Math.toDegrees(orientationAngles[0].toDouble()) + 360.0) % 360.0
            publishSmoothed(deg.toFloat())
        }
    }

    private fun publishSmoothed(rawDeg: Float) {
        val prev = smoothedAzimuth
        val next = if (prev == null) rawDeg else {
            // Shortest-arc delta folded into -180..180 → circular-safe (no 350°→10° jump)
            var delta = rawDeg - prev
            if (delta > 180f) delta -= 360f
            if (delta < -180f) delta += 360f
            // Changes under 0.4° are ignored; otherwise the heading moves 18% of the way. Example:
            // prev 350 and raw 10 give delta -340, folded to 20, so next = (350 + 3.6 + 360) % 360
            // = 353.6.
            if (Math.abs(delta) < 0.4f) prev else (prev + delta * 0.18f + 360f) % 360f
        }
        smoothedAzimuth = next
        _azimuthDegrees.value = next
    }

    override fun onAccuracyChanged(sensor: Sensor?, accuracy: Int) {}
}
