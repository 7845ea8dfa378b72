package com.example.ui.screens

import androidx.compose.ui.test.junit4.ComposeTestRule

/** Lets the view model's Room and DataStore work land: sleeps, then idles the UI, until the condition holds. */
internal fun ComposeTestRule.awaitUntil(condition: () -> Boolean) {
    val deadline = System.currentTimeMillis() + 10_000
    while (!condition()) {
        check(System.currentTimeMillis() < deadline) { "condition not met in time" }
        Thread.sleep(50)
        waitForIdle()
    }
}
