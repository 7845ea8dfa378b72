/*
 * The start (README): the host's part only. It runs the app under Robolectric as a phone would:
 * launches MainActivity (optionally with a route as extra_target_route) or TvLauncherActivity, or
 * sends each home-screen widget's receiver its update broadcast and takes the views it gives; lets
 * it settle, prints the text on screen and writes a PNG screenshot. The replacement server from stubs/ serves the app's hosts.
 * Usage: NoorStartKt [main [route] | tv | widgets]
 */
package com.example.start

import android.app.Activity
import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProviderInfo
import android.content.ComponentName
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Bundle
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.view.WindowManagerGlobal
import android.widget.FrameLayout
import android.widget.TextView
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.node.RootForTest
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getAllSemanticsNodes
import androidx.compose.ui.semantics.getOrNull
import androidx.startup.InitializationProvider
import androidx.test.core.app.ApplicationProvider
import com.example.MainActivity
import com.example.TvLauncherActivity
import com.example.stubs.StubServer
import com.example.widget.NoorAdhkarWidgetReceiver
import com.example.widget.NoorHomeWidgetReceiver
import com.example.widget.NoorQuranWidgetReceiver
import com.example.widget.NoorTasbihWidgetReceiver
import java.io.File
import java.time.Duration
import org.junit.Test
import org.junit.runner.JUnitCore
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowApplication
import org.robolectric.shadows.ShadowChoreographer

fun main(args: Array<String>) {
    System.setProperty("noor.start", args.joinToString(" ").ifBlank { "main" })
    val result = JUnitCore.runClasses(NoorStartRun::class.java)
    result.failures.forEach { println(it.trace) }
    System.exit(if (result.wasSuccessful()) 0 else 1)
}

/** Frames come when the clock moves, not each time one is asked for (the shell's animations never rest). */
fun frameByFrame() {
    ShadowChoreographer.setPaused(true)
    ShadowChoreographer.setFrameDelay(Duration.ofMillis(100))
}

/**
 * One frame as on a phone: the clock moves no faster than real time (coroutine delays keep that),
 * and the frame is laid out as a display would draw it (Robolectric's windows draw nothing).
 */
@OptIn(ExperimentalComposeUiApi::class)
fun frame(root: View) {
    Thread.sleep(100)
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
    (windowRoots() + root).distinct().flatMap(::composeRoots).forEach { it.measureAndLayoutForTest() }
}

/** The app's windows: each activity's and those opened over it (sheets, dialogs). */
fun windowRoots(): List<View> = WindowManagerGlobal.getInstance().let { wm -> wm.viewRootNames.map(wm::getRootView) }

fun composeRoots(view: View): List<RootForTest> = when (view) {
    is RootForTest -> listOf(view)
    is ViewGroup -> (0 until view.childCount).flatMap { composeRoots(view.getChildAt(it)) }
    else -> emptyList()
}

/** Every node of the Compose roots under [root], unmerged. */
fun semanticsNodes(root: View): List<SemanticsNode> =
    composeRoots(root).flatMap { it.semanticsOwner.getAllSemanticsNodes(mergingEnabled = false) }

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xhdpi")
class NoorStartRun {
    private val out = File(System.getProperty("noor.start.out", "target/start")).apply { mkdirs() }

    @Test
    fun start() {
        frameByFrame()
        val args = System.getProperty("noor.start", "main").split(" ")
        StubServer.start(File(out, "server").apply { mkdirs() }).use {
            when (args[0]) {
                "tv" -> {
                    RuntimeEnvironment.setQualifiers("w960dp-h540dp-land-television")
                    showActivity(Robolectric.buildActivity(TvLauncherActivity::class.java).setup().get(), "tv")
                }
                "widgets" -> showWidgets()
                else -> {
                    val intent = Intent(ApplicationProvider.getApplicationContext(), MainActivity::class.java)
                    args.getOrNull(1)?.let { intent.putExtra("extra_target_route", it) }
                    val activity = Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()
                    showActivity(activity, "main" + (args.getOrNull(1)?.let { "-$it" } ?: ""))
                }
            }
        }
    }

    private fun showActivity(activity: Activity, name: String) {
        val root = activity.window.decorView
        repeat(80) { frame(root) }
        println("== $name: ${activity.javaClass.simpleName}")
        // The activity's window and those opened over it (sheets, dialogs), in the order shown.
        val windows = windowRoots()
        windows.flatMap(::screenText).forEach(::println)
        screenshot(name, windows)
    }

    /** The host's part for each widget: its update broadcast to the receiver, then the views it gives. */
    private fun showWidgets() {
        val context = ApplicationProvider.getApplicationContext<android.content.Context>()
        // The system names the app's process after its package and starts the app's providers with
        // it; WorkManager, which runs Glance's sessions, starts there.
        ShadowApplication.setProcessName(context.packageName)
        context.applicationInfo.processName = context.packageName
        Robolectric.setupContentProvider(InitializationProvider::class.java, "com.example.androidx-startup")
        val manager = shadowOf(AppWidgetManager.getInstance(context))
        listOf(
            NoorHomeWidgetReceiver::class.java, NoorQuranWidgetReceiver::class.java,
            NoorTasbihWidgetReceiver::class.java, NoorAdhkarWidgetReceiver::class.java
        ).forEach { receiver ->
            // The launcher binds the widget to its provider at a home-screen size (dp).
            val id = manager.createWidget(receiver, android.R.layout.simple_list_item_1)
            manager.putWidgetInfo(id, AppWidgetProviderInfo().apply { provider = ComponentName(context, receiver) })
            AppWidgetManager.getInstance(context).updateAppWidgetOptions(id, Bundle().apply {
                putInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH, 230)
                putInt(AppWidgetManager.OPTION_APPWIDGET_MAX_WIDTH, 230)
                putInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT, 200)
                putInt(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT, 200)
            })
            context.sendBroadcast(Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).apply {
                component = ComponentName(context, receiver)
                putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, intArrayOf(id))
            })
            val host = FrameLayout(context)
            repeat(50) { frame(host) }
            val view = manager.getViewFor(id)
            val name = receiver.simpleName.removeSuffix("Receiver")
            println("== widget $name")
            screenText(view).forEach(::println)
            view.measure(View.MeasureSpec.makeMeasureSpec(690, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY))
            view.layout(0, 0, view.measuredWidth, view.measuredHeight)
            screenshot("widget-$name", listOf(view))
        }
    }

    /** Texts of the Compose semantics tree, or of the TextViews for plain views (widgets). */
    private fun screenText(view: View): List<String> {
        val texts = mutableListOf<String>()
        fun walk(v: View) {
            if (v is RootForTest) {
                v.semanticsOwner.getAllSemanticsNodes(mergingEnabled = false).forEach { node ->
                    node.config.getOrNull(SemanticsProperties.Text)?.forEach { texts += it.text }
                    node.config.getOrNull(SemanticsProperties.EditableText)?.let { texts += it.text }
                }
            } else if (v is TextView && v.visibility == View.VISIBLE && v.text.isNotBlank()) {
                texts += v.text.toString()
            }
            if (v is ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i))
        }
        walk(view)
        return texts
    }

    /** Draws the views one over another, the first giving the size. */
    private fun screenshot(name: String, views: List<View>) {
        val bitmap = Bitmap.createBitmap(maxOf(views[0].width, 1), maxOf(views[0].height, 1), Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        views.forEach { it.draw(canvas) }
        val file = File(out, "$name.png")
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("screenshot: ${file.path}")
    }
}
