/*
 * The start (README): the host's part only. It runs the app under Robolectric as a phone would:
 * launches MainActivity (optionally with a route as extra_target_route) or TvLauncherActivity, or
 * asks each home-screen widget, through its receiver, for the views it gives; lets it settle, prints the text on
 * screen and writes a PNG screenshot. The replacement server from stubs/ serves the app's hosts.
 * Usage: NoorStartKt [main [route] | tv | widgets]
 */
package com.example.start

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.node.RootForTest
import androidx.compose.ui.unit.DpSize
import androidx.compose.ui.unit.dp
import androidx.glance.ExperimentalGlanceApi
import androidx.glance.appwidget.compose
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getAllSemanticsNodes
import androidx.compose.ui.semantics.getOrNull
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
import kotlinx.coroutines.runBlocking
import org.junit.Test
import org.junit.runner.JUnitCore
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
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
 * and the frame is laid out as a display would draw it (Robolectric's window draws nothing).
 */
@OptIn(ExperimentalComposeUiApi::class)
fun frame(root: View) {
    Thread.sleep(100)
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
    composeRoots(root).forEach { it.measureAndLayoutForTest() }
}

fun composeRoots(view: View): List<RootForTest> = when (view) {
    is RootForTest -> listOf(view)
    is ViewGroup -> (0 until view.childCount).flatMap { composeRoots(view.getChildAt(it)) }
    else -> emptyList()
}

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
        screenText(root).forEach(::println)
        screenshot(root, name)
    }

    /** The host asks each widget (through its receiver) for its views at a home-screen size. */
    @OptIn(ExperimentalGlanceApi::class)
    private fun showWidgets() {
        val context = ApplicationProvider.getApplicationContext<android.content.Context>()
        listOf(NoorHomeWidgetReceiver(), NoorQuranWidgetReceiver(), NoorTasbihWidgetReceiver(), NoorAdhkarWidgetReceiver())
            .forEach { receiver ->
                val remoteViews = runBlocking { receiver.glanceAppWidget.compose(context, size = DpSize(230.dp, 200.dp)) }
                val view = remoteViews.apply(context, FrameLayout(context))
                val width = View.MeasureSpec.makeMeasureSpec(690, View.MeasureSpec.EXACTLY)
                view.measure(width, View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY))
                view.layout(0, 0, view.measuredWidth, view.measuredHeight)
                val name = receiver.javaClass.simpleName.removeSuffix("Receiver")
                println("== widget $name")
                screenText(view).forEach(::println)
                screenshot(view, "widget-$name")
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

    private fun screenshot(view: View, name: String) {
        val bitmap = Bitmap.createBitmap(maxOf(view.width, 1), maxOf(view.height, 1), Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        val file = File(out, "$name.png")
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("screenshot: ${file.path}")
    }
}
