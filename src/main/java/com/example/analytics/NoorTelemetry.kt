/*
 * Sends app telemetry to Firebase Analytics, Crashlytics and Firestore, with every
 * consent-dependent step tied to a generation token from TelemetryConsentGate. initialize creates
 * the clients with collection switched off and starts an operational installation record that does
 * not depend on consent. setCollectionEnabled changes consent and bumps the generation, so
 * callbacks and writes started under an earlier generation do nothing. Feature and action logs go
 * to Analytics and to the usage_events collection; while no signed-in user exists they wait in
 * pendingEvents and are flushed on sign-in or refreshHeartbeat.
 */
package com.example.analytics

import android.content.Context
import android.os.Build
import android.os.Bundle
import android.util.Log
import com.google.firebase.FirebaseApp
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.firebase.firestore.FieldValue
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.SetOptions
import kotlin.collections.ArrayDeque

/**
 * Single telemetry boundary.
 *
 * Optional diagnostics are disabled by default and are only enabled through
 * setCollectionEnabled(true). Enabling them signs in anonymously, upserts
 * installation metadata, and allows crash reports and usage events.
 */
object NoorTelemetry {
    private const val TAG = "NoorTelemetry"
    private const val INSTALLATIONS = "installations"
    private const val EVENTS = "usage_events"

    /**
     * These stay null when Firebase is not configured or setup throws, and every use is null-safe,
     * so telemetry then does nothing.
     */
    private var analytics: FirebaseAnalytics? = null
    private var crashlytics: FirebaseCrashlytics? = null
    private var firestore: FirebaseFirestore? = null
    private var auth: FirebaseAuth? = null
    /**
     * Stops repeated heartbeat calls from starting a second anonymous sign-in while one is
     * pending; both sign-in listeners reset it.
     */
    @Volatile private var operationalRegistrationInFlight = false
    /**
     * Set before any Firebase setup runs, so a setup that fails or finds no configuration is never
     * attempted again.
     */
    @Volatile private var initialized = false
    private var appContext: Context? = null
    private val consentGate = TelemetryConsentGate()
    private val queueLock = Any()
    /**
     * Oldest-first queue of (event, feature) pairs, touched only under queueLock and capped at
     * MAX_PENDING_EVENTS.
     */
    private val pendingEvents = ArrayDeque<Pair<String, String>>(MAX_PENDING_EVENTS)

    @Synchronized
    fun initialize(context: Context) {
        if (initialized) return
        initialized = true
        appContext = context.applicationContext
        try {
            val firebaseApp = FirebaseApp.initializeApp(context.applicationContext)
            // A null app means there is no Firebase configuration, so the clients stay null.
            if (firebaseApp == null) {
                Log.i(TAG, "Firebase is not configured. Telemetry remains disabled.")
                consentGate.setEnabled(false)
                return
            }

            analytics = FirebaseAnalytics.getInstance(context.applicationContext)
            auth = FirebaseAuth.getInstance()
            firestore = FirebaseFirestore.getInstance()
            crashlytics = FirebaseCrashlytics.getInstance()
            // Collection is switched off here, so nothing is sent until setCollectionEnabled(true)
            // turns it on.
            analytics?.setAnalyticsCollectionEnabled(false)
            crashlytics?.setCrashlyticsCollectionEnabled(false)
            consentGate.setEnabled(false)
            // Runs whether or not the user has consented.
            ensureOperationalInstallation()
        } catch (error: Exception) {
            consentGate.setEnabled(false)
            Log.w(TAG, "Telemetry initialization failed; app continues normally.", error)
        }
    }

    @Synchronized
    fun setCollectionEnabled(enabled: Boolean) {
        // appContext is set only by initialize, so if initialize has never run this returns
        // without changing consent.
        if (!initialized) appContext?.let { initialize(it) } ?: return
        // Every call bumps the generation, which invalidates all earlier tokens; for example,
        // disabling moves the generation from 3 to 4, so callbacks still holding 3 stop.
        val generation = consentGate.setEnabled(enabled)
        // Dropping the buffer on disable means events queued before opt-out can never be written
        // after a later opt-in.
        if (!enabled) synchronized(queueLock) { pendingEvents.clear() }
        if (analytics == null && crashlytics == null) return
        safely {
            analytics?.setAnalyticsCollectionEnabled(enabled)
            crashlytics?.setCrashlyticsCollectionEnabled(enabled)
            // Checked again because another thread may change consent after the token was issued.
            if (enabled && consentGate.isCurrent(generation)) {
                analytics?.logEvent(FirebaseAnalytics.Event.APP_OPEN, null)
                ensureAnonymousInstallation(generation)
            }
        }
        Log.i(TAG, if (enabled) "Optional diagnostics enabled by user." else "Optional diagnostics disabled by user.")
    }

    /**
     * Always refreshes the operational record, then flushes buffered events and rewrites the full
     * installation record, but only while consent is on and a user is signed in.
     */
    fun refreshHeartbeat() {
        ensureOperationalInstallation()
        val generation = consentGate.currentEnabledGeneration() ?: return
        val authentication = auth ?: return
        val user = authentication.currentUser ?: return
        val uid = user.uid ?: return
        safely {
            // safely is inline, so this return leaves refreshHeartbeat itself.
            if (!consentGate.isCurrent(generation)) return
            flushPendingEvents(uid, generation)
            upsertInstallation(uid, generation)
        }
    }

    /**
     * Registers an anonymous installation independently of the diagnostics
     * consent and keeps its heartbeat fresh.
     *
     * This writes only the installation's UID, platform, app version and status.
     */
    @Synchronized
    private fun ensureOperationalInstallation() {
        val authentication = auth ?: return
        val user = authentication.currentUser
        if (user != null) {
            upsertOperationalInstallation(user.uid)
            return
        }
        // Skipping here while a sign-in is pending means only one registration runs at a time.
        if (operationalRegistrationInFlight) return
        operationalRegistrationInFlight = true
        authentication.signInAnonymously()
            .addOnSuccessListener { result ->
                operationalRegistrationInFlight = false
                // If the result has no user, no document is written.
                result.user?.uid?.let { uid ->
                    upsertOperationalInstallation(uid)
                    consentGate.currentEnabledGeneration()?.let { generation ->
                        flushPendingEvents(uid, generation)
                        upsertInstallation(uid, generation)
                    }
                }
            }
            .addOnFailureListener { error ->
                operationalRegistrationInFlight = false
                Log.w(TAG, "Operational installation registration failed.", error)
            }
    }

    /**
     * Writes the consent-independent subset of the installation document: it has no device fields
     * and no generation check.
     */
    private fun upsertOperationalInstallation(uid: String) {
        val context = appContext ?: return
        val firestoreClient = firestore ?: return
        // If the package lookup fails, the version becomes "unknown" with code 0 instead of
        // throwing.
        val packageInfo = runCatching {
            context.packageManager.getPackageInfo(context.packageName, 0)
        }.getOrNull()
        val versionName = packageInfo?.versionName ?: "unknown"
        // longVersionCode exists only from API 28 (P); older releases fall back to the int
        // versionCode.
        val versionCode = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            packageInfo?.longVersionCode ?: 0L
        } else {
            @Suppress("DEPRECATION") packageInfo?.versionCode?.toLong() ?: 0L
        }
        // lastSeenAt uses the server's clock, not the device's.
        val document = hashMapOf<String, Any?>(
            "installId" to uid,
            "platform" to "android",
            "lastSeenAt" to FieldValue.serverTimestamp(),
            "appVersionName" to versionName.take(24),
            "appVersionCode" to versionCode,
            "status" to "active"
        )
        // The document is keyed by uid and merged, so each installation keeps one document, and
        // fields written only by upsertInstallation, such as deviceModel, survive this heartbeat.
        firestoreClient.collection(INSTALLATIONS)
            .document(uid)
            .set(document, SetOptions.merge())
            .addOnSuccessListener {
                Log.i(TAG, "Operational installation heartbeat synced.")
            }
            .addOnFailureListener { error ->
                Log.e(TAG, "Operational installation heartbeat failed.", error)
            }
    }

    fun logFeatureOpened(route: String) {
        val generation = consentGate.currentEnabledGeneration() ?: return
        // Routes that are not listed become "other".
        val feature = routeToFeature(route)
        val params = Bundle().apply { putString("feature_name", feature) }
        safely {
            if (!consentGate.isCurrent(generation)) return
            analytics?.logEvent("feature_opened", params)
            recordUsageEvent("feature_opened", feature, generation)
        }
    }

    fun logAction(action: String, feature: String) {
        val generation = consentGate.currentEnabledGeneration() ?: return
        // ifEmpty { return } drops blank actions; for example, "   " trims to "" and nothing is
        // logged, while longer names are cut to 40 characters.
        val safeAction = action.trim().take(40).ifEmpty { return }
        val safeFeature = feature.trim().take(40).ifEmpty { "other" }
        val params = Bundle().apply {
            putString("action_name", safeAction)
            putString("feature_name", safeFeature)
        }
        safely {
            if (!consentGate.isCurrent(generation)) return
            analytics?.logEvent("app_action", params)
            recordUsageEvent(safeAction, safeFeature, generation)
        }
    }

    /**
     * Flushes and upserts at once if a user already exists, otherwise signs in anonymously and
     * does both in the success callback.
     */
    private fun ensureAnonymousInstallation(generation: Long) {
        if (!consentGate.isCurrent(generation)) return
        val authentication = auth ?: return
        val current = authentication.currentUser
        if (current != null) {
            flushPendingEvents(current.uid, generation)
            upsertInstallation(current.uid, generation)
            return
        }
        // A pending operational sign-in flushes and upserts on success while consent is on.
        if (operationalRegistrationInFlight) return
        authentication.signInAnonymously()
            .addOnSuccessListener { result ->
                if (!consentGate.isCurrent(generation)) return@addOnSuccessListener
                result.user?.uid?.let { uid ->
                    flushPendingEvents(uid, generation)
                    upsertInstallation(uid, generation)
                }
            }
            .addOnFailureListener { error ->
                if (consentGate.isCurrent(generation)) {
                    Log.w(TAG, "Anonymous installation registration failed.", error)
                    // Errors go to Crashlytics only while the same consent generation still holds.
                    safely { if (consentGate.isCurrent(generation)) crashlytics?.recordException(error) }
                }
            }
    }

    /**
     * Full installation record with device details, checked against the consent generation before
     * any work and again just before writing.
     */
    private fun upsertInstallation(uid: String, generation: Long) {
        if (!consentGate.isCurrent(generation)) return
        val context = appContext ?: return
        val firestoreClient = firestore ?: return
        val packageInfo = runCatching {
            context.packageManager.getPackageInfo(context.packageName, 0)
        }.getOrNull()
        val versionName = packageInfo?.versionName ?: "unknown"
        val versionCode = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            packageInfo?.longVersionCode ?: 0L
        } else {
            @Suppress("DEPRECATION") packageInfo?.versionCode?.toLong() ?: 0L
        }

        val document = hashMapOf<String, Any?>(
            "installId" to uid,
            "platform" to "android",
            "lastSeenAt" to FieldValue.serverTimestamp(),
            "appVersionName" to versionName.take(24),
            "appVersionCode" to versionCode,
            "androidSdk" to Build.VERSION.SDK_INT,
            "deviceModel" to (Build.MODEL ?: "").take(80),
            "manufacturer" to (Build.MANUFACTURER ?: "").take(50),
            "status" to "active"
        )
        // Checked again just before the write, because consent may change while the document is
        // built.
        if (!consentGate.isCurrent(generation)) return
        firestoreClient.collection(INSTALLATIONS)
            .document(uid)
            .set(document, SetOptions.merge())
            .addOnSuccessListener { if (consentGate.isCurrent(generation)) Log.i(TAG, "Installation heartbeat synced to Firestore.") }
            .addOnFailureListener { error ->
                if (consentGate.isCurrent(generation)) {
                    Log.e(TAG, "Installation heartbeat write failed: ${error.javaClass.simpleName}: ${error.message}", error)
                    safely {
                        if (consentGate.isCurrent(generation)) crashlytics?.recordException(error)
                    }
                }
            }
    }

    /**
     * Sends the event to Firestore directly when a user exists, otherwise buffers it; trimming
     * matches logAction, so blank names are dropped.
     */
    private fun recordUsageEvent(eventName: String, feature: String, generation: Long) {
        if (!consentGate.isCurrent(generation)) return
        val cleanEvent = eventName.trim().take(40).ifEmpty { return }
        val cleanFeature = feature.trim().take(40).ifEmpty { "other" }
        val uid = auth?.currentUser?.uid
        if (uid == null) {
            // Events are buffered until an anonymous user exists, keeping only the newest ones.
            synchronized(queueLock) {
                // Checking inside the lock orders this against setCollectionEnabled: a disable
                // that bumps the generation first and clears under the same lock leaves no stale
                // entry behind.
                if (!consentGate.isCurrent(generation)) return
                // Drops the oldest entries first; with 24 queued, one is removed before the new
                // one is added, so the size stays at 24.
                while (pendingEvents.size >= MAX_PENDING_EVENTS) pendingEvents.removeFirst()
                pendingEvents.addLast(cleanEvent to cleanFeature)
            }
            return
        }
        writeUsageEvent(uid, cleanEvent, cleanFeature, generation)
    }

    private fun flushPendingEvents(uid: String, generation: Long) {
        if (!consentGate.isCurrent(generation)) return
        // The queue is copied and cleared under the lock, and the writes then run outside it.
        val events = synchronized(queueLock) {
            if (!consentGate.isCurrent(generation) || pendingEvents.isEmpty()) return
            pendingEvents.toList().also { pendingEvents.clear() }
        }
        events.forEach { (eventName, feature) ->
            if (!consentGate.isCurrent(generation)) return
            writeUsageEvent(uid, eventName, feature, generation)
        }
    }

    private fun writeUsageEvent(uid: String, eventName: String, feature: String, generation: Long) {
        if (!consentGate.isCurrent(generation)) return
        val firestoreClient = firestore ?: return
        val document = hashMapOf<String, Any?>(
            "installId" to uid,
            "eventName" to eventName.take(40),
            "feature" to feature.take(40),
            "createdAt" to FieldValue.serverTimestamp()
        )
        if (!consentGate.isCurrent(generation)) return
        // add stores each event as a new auto-ID document, so identical events are never merged.
        firestoreClient.collection(EVENTS)
            .add(document)
            .addOnFailureListener { error -> Log.w(TAG, "Usage event could not be saved.", error) }
    }

    /**
     * Maps a navigation route to a fixed feature label, so raw route strings never reach Analytics
     * or Firestore.
     */
    internal fun routeToFeature(route: String): String = when (route) {
        "prayer" -> "prayer_qibla"
        "quran", "quran_resume", "quran_juz", "quran_favorites" -> "quran"
        "quran_recitations" -> "quran"
        "adhkar", "adhkar_morning", "adhkar_evening", "adhkar_prayer", "adhkar_sleep", "adhkar_dua", "floating_athkar" -> "adhkar"
        "journal" -> "journal"
        "knowledge" -> "islamic_library"
        "tv", "smart_tv" -> "smart_tv"
        "settings" -> "settings"
        "portal" -> "home"
        "dhikr" -> "adhkar"
        else -> "other"
    }

    /**
     * Catches only Exception, so Errors still propagate; being inline lets return inside the block
     * leave the calling function.
     */
    private inline fun safely(block: () -> Unit) {
        try { block() } catch (error: Exception) { Log.w(TAG, "Telemetry event was skipped.", error) }
    }

    /**
     * Limit on buffered events held while no user exists.
     */
    private const val MAX_PENDING_EVENTS = 24
}
