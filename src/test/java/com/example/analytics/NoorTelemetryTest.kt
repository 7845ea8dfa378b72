/*
 * Verifies that telemetry obeys the collection switch. With collection off, feature and action
 * events write no usage_events documents, and the installations record carries no device model.
 * Once it is switched on, a feature event is written and the device model appears. Firebase is
 * initialized by hand before NoorTelemetry.initialize. The main looper is drained after each batch
 * of calls so that posted writes have run before Firestore is read.
 */
package com.example.analytics

import android.content.Context
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.google.firebase.FirebaseApp
import com.google.firebase.FirebaseOptions
import com.google.firebase.firestore.FirebaseFirestore
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf

@RunWith(AndroidJUnit4::class)
class NoorTelemetryTest {
    /**
     * Runs after every test, so a later test never starts with collection left on by this one.
     */
    @After
    fun leaveConsentOff() = NoorTelemetry.setCollectionEnabled(false)

    @Test
    fun consentOffWritesNothingAndConsentOnLogs() {
        val app = ApplicationProvider.getApplicationContext<Context>()
        // A Firebase configuration for runs here; the writes land in the stand-in Firestore.
        FirebaseApp.initializeApp(
            app,
            FirebaseOptions.Builder().setApplicationId("1:1:android:1").setApiKey("runs-here").setProjectId("noor-runs-here").build(),
        )
        NoorTelemetry.initialize(app)
        NoorTelemetry.setCollectionEnabled(false)
        NoorTelemetry.logFeatureOpened("quran")
        NoorTelemetry.logAction("open_surah", "quran")
        shadowOf(Looper.getMainLooper()).idle()

        val firestore = FirebaseFirestore.getInstance()
        assertEquals(emptyMap<String, Any>(), firestore.documents("usage_events"))
        // Only the consent-free operational record exists, without device details.
        val installations = firestore.documents("installations")
        assertEquals(1, installations.size)
        // single() also fails unless there is exactly one installations document.
        assertFalse("deviceModel" in installations.values.single())

        NoorTelemetry.setCollectionEnabled(true)
        NoorTelemetry.logFeatureOpened("quran")
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf("quran"), firestore.documents("usage_events").values.map { it["feature"] })
        assertTrue("deviceModel" in firestore.documents("installations").values.single())
    }
}
