/*
 * Publishes the dynamic shortcuts once and checks, in rank order, the route each carries in
 * extra_target_route. Any missing, extra or reordered shortcut makes the list differ.
 */
package com.example.domain.shortcuts

import android.content.Context
import androidx.core.content.pm.ShortcutManagerCompat
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class NoorShortcutsTest {
    @Test
    fun publishesFourShortcutsThatOpenTheirRoutes() {
        val context = ApplicationProvider.getApplicationContext<Context>()
        NoorShortcuts.syncDynamicShortcuts(context)
        val routes = ShortcutManagerCompat.getDynamicShortcuts(context)
            .sortedBy { it.rank }
            .map { it.intent.getStringExtra("extra_target_route") }
        assertEquals(listOf("quran_resume", "dhikr", "adhkar_morning", "adhkar_evening"), routes)
    }
}
