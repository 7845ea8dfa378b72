package com.example

import android.app.Activity
import android.content.Intent
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.example.start.frame
import com.example.start.frameByFrame
import com.example.start.semanticsNodes
import com.example.start.windowRoots
import org.junit.Assert.fail
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric

/*
 * Frame by frame, the app's Compose frame clock stays bound to the first test's Choreographer, so
 * each test class here holds one test that runs frames (each class runs in a fresh JVM).
 */

fun launchMain(route: String? = null): Activity {
    frameByFrame()
    val intent = Intent(ApplicationProvider.getApplicationContext(), MainActivity::class.java)
    route?.let { intent.putExtra("extra_target_route", it) }
    return Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()
}

/** Runs frames until a node with the tag shows in one of the app's windows (at most 20 s of the app's time). */
fun awaitTag(activity: Activity, tag: String): SemanticsNode {
    val root = activity.window.decorView
    repeat(200) {
        frame(root)
        windowRoots().flatMap(::semanticsNodes).firstOrNull { it.config.getOrNull(SemanticsProperties.TestTag) == tag }?.let { return it }
    }
    fail("$tag not shown")
    throw AssertionError()
}

/** Taps the node with the tag once it shows. */
fun clickTag(activity: Activity, tag: String) {
    awaitTag(activity, tag).config[SemanticsActions.OnClick].action?.invoke()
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
