/*
 * The start (README): the host's part only. It runs the app under Robolectric as a phone would:
 * launches MainActivity (optionally with a route as extra_target_route) or TvLauncherActivity, or
 * sends each home-screen widget receiver its update broadcast, lets it settle, prints the text on
 * screen and writes a PNG screenshot. The replacement server from stubs/ serves the app's hosts.
 * Usage: NoorStartKt [main [route] | tv | widgets]
 */
package com.example.start

import android.app.Activity
import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.ComponentName
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.compose.ui.node.RootForTest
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
import org.junit.Test
import org.junit.runner.JUnitCore
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

fun main(args: Array<String>) {
    System.setProperty("noor.start", args.joinToString(" ").ifBlank { "main" })
    val result = JUnitCore.runClasses(NoorStartRun::class.java)
    result.failures.forEach { println(it.trace) }
    System.exit(if (result.wasSuccessful()) 0 else 1)
}

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xhdpi")
class NoorStartRun {
    private val out = File(System.getProperty("noor.start.out", "target/start")).apply { mkdirs() }

    @Test
    fun start() {
        val args = System.getProperty("noor.start", "main").split(" ")
        StubServer.start(File(out, "server").apply { mkdirs() }).use {
            when (args[0]) {
                "tv" -> showActivity(Robolectric.buildActivity(TvLauncherActivity::class.java).setup().get(), "tv")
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

    private fun settle(seconds: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds))

    private fun showActivity(activity: Activity, name: String) {
        settle(3)
        val root = activity.window.decorView
        println("== $name: ${activity.javaClass.simpleName}")
        screenText(root).forEach(::println)
        screenshot(root, name)
    }

    private fun showWidgets() {
        val context = ApplicationProvider.getApplicationContext<android.content.Context>()
        val manager = shadowOf(AppWidgetManager.getInstance(context))
        listOf(
            NoorHomeWidgetReceiver::class.java, NoorQuranWidgetReceiver::class.java,
            NoorTasbihWidgetReceiver::class.java, NoorAdhkarWidgetReceiver::class.java
        ).forEach { receiver ->
            val id = manager.createWidget(receiver as Class<out AppWidgetProvider>, android.R.layout.simple_list_item_1)
            context.sendBroadcast(Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).apply {
                component = ComponentName(context, receiver)
                putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, intArrayOf(id))
            })
            settle(3)
            val view = manager.getViewFor(id)
            println("== widget ${receiver.simpleName}")
            screenText(view).forEach(::println)
            val spec = View.MeasureSpec.makeMeasureSpec(900, View.MeasureSpec.EXACTLY)
            view.measure(spec, View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.AT_MOST))
            view.layout(0, 0, view.measuredWidth, view.measuredHeight)
            screenshot(view, "widget-" + receiver.simpleName.removeSuffix("Receiver"))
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
            } else if (v is TextView && v.isShown && v.text.isNotBlank()) {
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
