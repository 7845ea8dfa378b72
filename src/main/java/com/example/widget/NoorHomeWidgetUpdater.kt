/*
 * Runs Glance widget refreshes on a coroutine scope owned by this object. The single-widget
 * methods and refreshAll launch the work and return at once, while refreshAllNow suspends until
 * all four widget updates have finished.
 */
package com.example.widget

import android.content.Context
import androidx.glance.appwidget.updateAll
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch

/**
 * Refreshes the Glance home-screen widgets.
 * Safe to call from the UI thread or a coroutine; actual Glance updates run on a background thread.
 */
object NoorHomeWidgetUpdater {
    /**
     * SupervisorJob keeps one failed child from cancelling the scope, so later refresh calls can
     * still launch.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)

    fun refreshAll(context: Context) {
        // Only the application context is captured by the coroutine, so it keeps no reference to a
        // shorter-lived caller context.
        val app = context.applicationContext
        scope.launch {
            refreshAllNow(app)
        }
    }

    fun refreshQuran(context: Context) {
        val app = context.applicationContext
        scope.launch {
            runCatching { NoorQuranWidget().updateAll(app) }
        }
    }

    fun refreshTasbih(context: Context) {
        val app = context.applicationContext
        scope.launch {
            runCatching { NoorTasbihWidget().updateAll(app) }
        }
    }

    /**
     * Awaits every Glance `updateAll`; failures of a single widget are ignored.
     * Use from any suspend caller so widgets refresh before it returns.
     */
    suspend fun refreshAllNow(context: Context) {
        val app = context.applicationContext
        // coroutineScope returns only after all four launches complete, and runCatching in each
        // keeps one widget's exception from cancelling the others.
        coroutineScope {
            launch { runCatching { NoorHomeWidget().updateAll(app) } }
            launch { runCatching { NoorQuranWidget().updateAll(app) } }
            launch { runCatching { NoorTasbihWidget().updateAll(app) } }
            launch { runCatching { NoorAdhkarWidget().updateAll(app) } }
        }
    }
}
