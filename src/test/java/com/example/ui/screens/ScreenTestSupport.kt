package com.example.ui.screens

import android.app.Activity
import androidx.compose.ui.semantics.SemanticsNode
import com.example.awaitUntil
import com.example.shownNodes
import com.example.texts
import org.junit.Assert.fail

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
