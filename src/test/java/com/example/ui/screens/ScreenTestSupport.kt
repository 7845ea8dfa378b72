package com.example.ui.screens

import android.app.Activity
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.test.junit4.ComposeTestRule
import com.example.awaitTag
import com.example.awaitUntil
import com.example.shownNodes
import com.example.start.frame
import com.example.tag
import com.example.texts
import org.junit.Assert.fail

/** Lets the view model's Room and DataStore work land: sleeps, then idles the UI, until the condition holds. */
internal fun ComposeTestRule.awaitUntil(condition: () -> Boolean) {
    val deadline = System.currentTimeMillis() + 10_000
    while (!condition()) {
        check(System.currentTimeMillis() < deadline) { "condition not met in time" }
        Thread.sleep(50)
        waitForIdle()
    }
}

/** The texts of the node and of the nodes under it, as the control shows them together. */
internal fun SemanticsNode.allTexts(): List<String> = texts() + children.flatMap { it.allTexts() }

/** Runs frames until no node that matches shows (one leaving may still fade out). */
internal fun awaitGone(activity: Activity, what: String, match: (SemanticsNode) -> Boolean) {
    try {
        awaitUntil(activity) { shownNodes().none(match) }
    } catch (e: AssertionError) {
        fail("$what still shown")
    }
}

/** Scrolls the row with [rowTag] one way, then the other, until a node with [tag] shows, and gives it. */
internal fun scrollRowTo(activity: Activity, rowTag: String, tag: String): SemanticsNode {
    fun items() = awaitTag(activity, rowTag).children.map { it.id to it.positionInRoot }
    for (direction in listOf(1, -1)) {
        do {
            shownNodes().firstOrNull { it.tag() == tag }?.let { return it }
            val before = items()
            val row = awaitTag(activity, rowTag)
            row.config[SemanticsActions.ScrollBy].action!!.invoke(direction * row.size.width * 0.8f, 0f)
            repeat(5) { frame(activity.window.decorView) }
        } while (items() != before)
    }
    fail("$tag not found in $rowTag")
    throw AssertionError()
}
