/*
 * Foreground service that shows the floating athkar overlay in a system overlay window. Each
 * round shows one dhikr from the floating-overlay presets, drawn by AthkarOverlayRenderer in the
 * chosen AthkarOverlayStyle, for the auto-dismiss duration, then hides it and waits the repeat
 * interval before the next round with the next dhikr. The overlay settings (opacity, font size,
 * duration, repeat, haptics) and the lighting mode are read from preferences when a round starts.
 * isRunningFlow tells the view model whether the service is alive.
 */
package com.example.domain.overlay

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.content.pm.ServiceInfo
import android.graphics.PixelFormat
import android.net.Uri
import android.os.Build
import android.provider.Settings
import android.view.Gravity
import android.view.WindowManager
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.platform.ComposeView
import androidx.core.app.NotificationCompat
import androidx.core.app.ServiceCompat
import androidx.core.content.ContextCompat
import androidx.lifecycle.LifecycleService
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.setViewTreeLifecycleOwner
import androidx.savedstate.SavedStateRegistry
import androidx.savedstate.SavedStateRegistryController
import androidx.savedstate.SavedStateRegistryOwner
import androidx.savedstate.setViewTreeSavedStateRegistryOwner
import com.example.R
import com.example.data.local.AthkarOverlayStylesCatalog
import com.example.data.local.CuratedIslamicRepository
import com.example.data.local.PreferencesManager
import com.example.domain.model.OverlayPosition
import com.example.ui.components.AthkarOverlayRenderer
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class FloatingAthkarOverlayService : LifecycleService(), SavedStateRegistryOwner {

    companion object {
        /**
         * Both keys are used only between startOrTrigger and onStartCommand, and onStartCommand
         * reads the style extra without checking the action.
         */
        private const val ACTION_SHOW = "com.example.overlay.action.SHOW"
        private const val EXTRA_STYLE_ID = "extra_style_id"
        private const val CHANNEL_ID = "floating_athkar_overlay"
        /**
         * The notification id must be non-zero for startForeground; the same id keeps one ongoing
         * notification across repeated start requests.
         */
        private const val NOTIFICATION_ID = 7301
        /**
         * Ticks of 100 ms give ten progress updates a second, so a 5-second duration takes 50
         * ticks.
         */
        private const val PROGRESS_TICK_MS = 100L

        /**
         * This is one flag for the whole process: onCreate sets it and onDestroy clears it, so
         * observers see false again once the service is gone.
         */
        private val running = MutableStateFlow(false)

        fun isRunningFlow(): StateFlow<Boolean> = running.asStateFlow()

        /**
         * Starts the service, or, when it already runs, shows the overlay again at once in the
         * given style. Without the draw-over-apps permission the system settings page for it is
         * opened instead.
         */
        fun startOrTrigger(context: Context, styleId: Int) {
            // An overlay window can't be added without this permission, so the user is sent to
            // this app's own permission page. Nothing waits for the answer; the caller must call
            // again after it is granted. NEW_TASK lets a non-activity context start the page.
            if (!Settings.canDrawOverlays(context)) {
                context.startActivity(
                    Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:${context.packageName}"))
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                )
                return
            }
            val intent = Intent(context, FloatingAthkarOverlayService::class.java)
                .setAction(ACTION_SHOW)
                .putExtra(EXTRA_STYLE_ID, styleId)
            // startForegroundService obliges the service to call startForeground soon after, and
            // onStartCommand does that first. When the service already runs, only onStartCommand
            // runs again.
            ContextCompat.startForegroundService(context, intent)
        }

        fun stop(context: Context) {
            // stopService ends the service however many start requests it had, which leads to
            // onDestroy.
            context.stopService(Intent(context, FloatingAthkarOverlayService::class.java))
        }
    }

    private val savedStateController = SavedStateRegistryController.create(this)
    override val savedStateRegistry: SavedStateRegistry
        get() = savedStateController.savedStateRegistry

    /**
     * The round loop writes this state and the ComposeView collects it. The UI callbacks change it
     * only through update.
     */
    private val state = MutableStateFlow(OverlayServiceState())
    /**
     * This is non-null exactly while a window is attached, and it guards showWindow and hideWindow
     * against adding or removing twice.
     */
    private var overlayView: ComposeView? = null
    private var roundsJob: Job? = null
    /**
     * It lives in the instance and isn't reset by new start requests, so a restart goes on with
     * the next dhikr. It is taken modulo the preset count, so it never indexes past the list.
     */
    private var dhikrIndex = 0

    override fun onCreate() {
        super.onCreate()
        // Restoring with no saved bundle attaches the registry. The ComposeView finds it through
        // its view-tree owner, so this must happen before any window is shown.
        savedStateController.performRestore(null)
        running.value = true
    }

    override fun onStartCommand(intent: Intent, flags: Int, startId: Int): Int {
        super.onStartCommand(intent, flags, startId)
        // Foreground is entered on every start request before any other work, as
        // startForegroundService requires. The special-use type is passed only from API 34, where
        // it exists, and 0 below that.
        ServiceCompat.startForeground(
            this,
            NOTIFICATION_ID,
            buildNotification(),
            if (Build.VERSION.SDK_INT >= 34) ServiceInfo.FOREGROUND_SERVICE_TYPE_SPECIAL_USE else 0
        )
        // A request without the extra keeps the style of the current state.
        val styleId = intent.getIntExtra(EXTRA_STYLE_ID, state.value.style.id)
        // A new start request restarts the rounds, so the overlay shows right away.
        roundsJob?.cancel()
        // Removing the window first lets showWindow add a fresh one, placed for the possibly new
        // style.
        hideWindow()
        roundsJob = lifecycleScope.launch { runRounds(styleId) }
        // The system won't recreate the service after killing its process.
        return START_NOT_STICKY
    }

    private suspend fun runRounds(styleId: Int) {
        // Settings are read afresh each round with first(), so a change takes effect at the next
        // round, not while one is showing.
        val prefsManager = PreferencesManager(applicationContext)
        val presets = CuratedIslamicRepository.floatingOverlayDhikrPresets
        while (true) {
            val settings = prefsManager.overlaySettingsFlow.first()
            val lightingMode = prefsManager.preferencesFlow.first().lightingMode
            // The state is written before showWindow because showWindow reads the style's position
            // for gravity. tasbihCount is carried over, so the count survives rounds, while the
            // other values come from the fresh settings.
            state.value = OverlayServiceState(
                visible = true,
                style = AthkarOverlayStylesCatalog.byId(styleId),
                dhikr = presets[dhikrIndex % presets.size],
                opacity = settings.opacity,
                fontSizeSp = settings.fontSizeSp,
                autoDismissSeconds = settings.autoDismissSeconds,
                repeatIntervalSeconds = settings.repeatIntervalSeconds,
                hapticEnabled = settings.hapticEnabled,
                lightingMode = lightingMode,
                tasbihCount = state.value.tasbihCount,
            )
            dhikrIndex++
            showWindow()
            // The progress runs from 1 down to 0 over the auto-dismiss duration; a dismissal by
            // the user ends the round early.
            val totalMs = settings.autoDismissSeconds * 1000L
            // Example: 5 seconds gives totalMs 5000; after the first tick the progress is 0.98,
            // and after the fiftieth it is 0. With 0 seconds the loop doesn't run and the window
            // goes at once. A dismissal ends the loop within one tick.
            var elapsed = 0L
            while (elapsed < totalMs && state.value.visible) {
                delay(PROGRESS_TICK_MS)
                elapsed += PROGRESS_TICK_MS
                // update applies the copy atomically, so an expand or tasbih tap made between
                // ticks isn't overwritten.
                state.update { it.copy(autoDismissProgress = 1f - elapsed.toFloat() / totalMs) }
            }
            // The repeat wait counts from hiding; cancelling the job during either delay ends the
            // loop there.
            hideWindow()
            delay(settings.repeatIntervalSeconds * 1000L)
        }
    }

    private fun showWindow() {
        if (overlayView != null) return
        // A ComposeView outside an activity needs the service as its lifecycle and saved-state
        // owner before it can compose.
        val view = ComposeView(this).apply {
            setViewTreeLifecycleOwner(this@FloatingAthkarOverlayService)
            setViewTreeSavedStateRegistryOwner(this@FloatingAthkarOverlayService)
            setContent {
                val current by state.collectAsState()
                // fontSizeSp becomes a scale against 15, so 18 sp gives 1.2. The callbacks only
                // change state; the round loop then acts on a dismissal.
                AthkarOverlayRenderer(
                    style = current.style,
                    dhikrText = current.dhikr.textArabic,
                    dhikrSource = current.dhikr.sourceArabic,
                    baseAlpha = current.opacity,
                    textScale = current.fontSizeSp / 15f,
                    isExpanded = current.expanded,
                    index = current.tasbihCount,
                    sheetOffset = 0f,
                    hapticEnabled = current.hapticEnabled,
                    dragEnabled = true,
                    onToggleExpand = { state.update { it.copy(expanded = !it.expanded) } },
                    onIncrementTasbih = { state.update { it.copy(tasbihCount = it.tasbihCount + 1) } },
                    onDismiss = { state.update { it.copy(visible = false) } },
                )
            }
        }
        // NOT_FOCUSABLE keeps key input going to the app underneath, and TRANSLUCENT lets the
        // opacity show through.
        val params = WindowManager.LayoutParams(
            WindowManager.LayoutParams.WRAP_CONTENT,
            WindowManager.LayoutParams.WRAP_CONTENT,
            WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
            WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
            PixelFormat.TRANSLUCENT
        ).apply {
            // Gravity is fixed when the window is added. Each round adds a new window, so a style
            // change shows from the next round.
            gravity = when (state.value.style.position) {
                OverlayPosition.TOP_CENTER -> Gravity.TOP or Gravity.CENTER_HORIZONTAL
                OverlayPosition.SIDE_EDGE -> Gravity.CENTER_VERTICAL or Gravity.END
                OverlayPosition.BOTTOM_SMART -> Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL
            }
        }
        (getSystemService(WINDOW_SERVICE) as WindowManager).addView(view, params)
        overlayView = view
    }

    private fun hideWindow() {
        val view = overlayView ?: return
        // Clearing the field before removing makes a second call return early.
        overlayView = null
        // Marking the state hidden and collapsed keeps it matching the window once the view is
        // gone.
        state.update { it.copy(visible = false, expanded = false) }
        (getSystemService(WINDOW_SERVICE) as WindowManager).removeView(view)
    }

    private fun buildNotification(): Notification {
        val manager = getSystemService(NOTIFICATION_SERVICE) as NotificationManager
        // Creating a channel that already exists doesn't duplicate it, so this can run on each
        // start request; low importance means no sound.
        manager.createNotificationChannel(
            NotificationChannel(CHANNEL_ID, "الأذكار العائمة", NotificationManager.IMPORTANCE_LOW)
        )
        return NotificationCompat.Builder(this, CHANNEL_ID)
            .setSmallIcon(R.drawable.ic_stat_overlay_athkar)
            .setContentTitle("الأذكار العائمة")
            .setContentText("تظهر الأذكار فوق التطبيقات على فترات.")
            .setOngoing(true)
            .build()
    }

    override fun onDestroy() {
        // The job is cancelled before the window is removed so the loop can't add it again.
        roundsJob?.cancel()
        hideWindow()
        running.value = false
        super.onDestroy()
    }
}
