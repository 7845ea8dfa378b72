/*
 * Feeds one rotation-vector event through Robolectric's SensorManager and checks that
 * CompassSensorManager turns it into an azimuth in degrees, within half a degree. The sensor is
 * added to the shadow manager before start(), so it is present when the compass begins listening.
 */
package com.example.domain.engine

import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorManager
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.SensorEventBuilder
import org.robolectric.shadows.ShadowSensor
import kotlin.math.cos
import kotlin.math.sin

@RunWith(AndroidJUnit4::class)
class CompassSensorManagerTest {
    @Test
    fun rotationVectorTurnsIntoAzimuthDegrees() {
        val context = ApplicationProvider.getApplicationContext<Context>()
        val sensorManager = context.getSystemService(Context.SENSOR_SERVICE) as SensorManager
        val sensor = ShadowSensor.newInstance(Sensor.TYPE_ROTATION_VECTOR)
        shadowOf(sensorManager).addSensor(sensor)

        val compass = CompassSensorManager(context)
        compass.start()
        // The device turned 90° clockwise (east) about the vertical axis: a rotation of -90° about z.
        val half = Math.toRadians(-45.0)
        // A unit quaternion for angle θ about z is (0, 0, sin(θ/2), cos(θ/2)). With θ = -90°, half
        // is -45°, which gives about (0, 0, -0.707, 0.707).
        val event = SensorEventBuilder.newBuilder()
            .setSensor(sensor)
            .setValues(floatArrayOf(0f, 0f, sin(half).toFloat(), cos(half).toFloat()))
            .build()
        shadowOf(sensorManager).sendSensorEventToListeners(event)

        assertEquals(90f, compass.azimuthDegrees.value!!, 0.5f)
        compass.stop()
    }
}
