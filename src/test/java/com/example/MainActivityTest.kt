package com.example

import android.app.Activity
import android.content.Intent
import android.os.SystemClock
import android.view.Choreographer
import androidx.activity.ComponentActivity
import androidx.compose.ui.platform.AndroidUiDispatcher
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.text.AnnotatedString
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.example.start.frame
import com.example.start.frameByFrame
import com.example.start.semanticsNodes
import com.example.start.windowRoots
import com.example.ui.viewmodel.NoorViewModel
import kotlin.coroutines.ContinuationInterceptor
import org.junit.Assert.fail
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric

/** Launches MainActivity as the launcher or a notification does, with the route as extra_target_route. */
fun launchMain(route: String? = null): Activity {
    frameByFrame()
    // Compose's main dispatcher is made once per JVM; Robolectric empties the main looper and the
    // choreographer's queues between tests, so the frame it waits for from an earlier test never
    // comes. Running that frame by hand lets it schedule again.
    val main = AndroidUiDispatcher.Main[ContinuationInterceptor]!!
    val dispatch = main.javaClass.getDeclaredField("dispatchCallback").apply { isAccessible = true }.get(main)
    (dispatch as Choreographer.FrameCallback).doFrame(SystemClock.uptimeMillis() * 1_000_000)
    // The factory that makes the activity's view model keeps the first Application it is given;
    // Robolectric gives each test a new one.
    ViewModelProvider.AndroidViewModelFactory::class.java.getDeclaredField("_instance").apply { isAccessible = true }.set(null, null)
    val intent = Intent(ApplicationProvider.getApplicationContext(), MainActivity::class.java)
    route?.let { intent.putExtra("extra_target_route", it) }
    return Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()
}

/** The view model the activity's content made and shows. */
val Activity.viewModel: NoorViewModel get() = ViewModelProvider(this as ComponentActivity)[NoorViewModel::class.java]

/** Every node shown now in one of the app's windows (sheets and dialogs included). */
fun shownNodes(): List<SemanticsNode> = windowRoots().flatMap(::semanticsNodes)

fun SemanticsNode.tag(): String? = config.getOrNull(SemanticsProperties.TestTag)

fun SemanticsNode.texts(): List<String> =
    config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } + listOfNotNull(config.getOrNull(SemanticsProperties.EditableText)?.text)

/** Runs frames until the condition holds (at most 20 s of the app's time). */
fun awaitUntil(activity: Activity, condition: () -> Boolean) {
    repeat(200) {
        frame(activity.window.decorView)
        if (condition()) return
    }
    fail("condition not met in time")
}

/** Runs frames until a node that matches shows, and gives it. */
fun awaitNode(activity: Activity, what: String, match: (SemanticsNode) -> Boolean): SemanticsNode {
    var found: SemanticsNode? = null
    try {
        awaitUntil(activity) { found = shownNodes().firstOrNull(match); found != null }
    } catch (e: AssertionError) {
        fail("$what not shown")
    }
    return found!!
}

fun awaitTag(activity: Activity, tag: String) = awaitNode(activity, tag) { it.tag() == tag }

fun awaitText(activity: Activity, text: String) = awaitNode(activity, text) { text in it.texts() }

/** Taps the node; it must take taps. */
fun SemanticsNode.click() {
    checkNotNull(config.getOrNull(SemanticsActions.OnClick)?.action) { "${tag() ?: texts()} takes no tap" }.invoke()
}

/** Taps the node with the tag once it shows. */
fun clickTag(activity: Activity, tag: String) = awaitTag(activity, tag).click()

/** Taps the control that holds the text or the icon described so (the nearest node that takes taps). */
fun clickLabel(activity: Activity, label: String) =
    generateSequence(awaitNode(activity, label) { label in it.texts() || label in it.config.getOrNull(SemanticsProperties.ContentDescription).orEmpty() }) { it.parent }
        .first { SemanticsActions.OnClick in it.config }.click()

/** Types the text into the field with the tag, in place of what it held. */
fun typeText(activity: Activity, tag: String, text: String) {
    checkNotNull(awaitTag(activity, tag).config.getOrNull(SemanticsActions.SetText)?.action) { "$tag takes no text" }.invoke(AnnotatedString(text))
}

/**
 * Scrolls the list with [listTag] down, then up (a row: one way, then the other), most of a
 * screen at a time, until a node with [tag] shows, and gives it.
 */
fun scrollTo(activity: Activity, listTag: String, tag: String, horizontal: Boolean = false): SemanticsNode {
    fun items(list: SemanticsNode) = list.children.map { it.id to it.positionInRoot }
    for (direction in listOf(1, -1)) {
        do {
            shownNodes().firstOrNull { it.tag() == tag }?.let { return it }
            val list = awaitTag(activity, listTag)
            val before = items(list)
            val step = direction * 0.8f * if (horizontal) list.size.width else list.size.height
            list.config[SemanticsActions.ScrollBy].action!!.invoke(if (horizontal) step else 0f, if (horizontal) 0f else step)
            repeat(5) { frame(activity.window.decorView) }
        } while (items(awaitTag(activity, listTag)) != before)
    }
    fail("$tag not found in $listTag")
    throw AssertionError()
}

@RunWith(AndroidJUnit4::class)
class MainActivityTest {
    @Test
    fun launchShowsThePortal() {
        val activity = launchMain()
        clickTag(activity, "portal_enter")
        awaitTag(activity, "portal_next_prayer")
    }
}
