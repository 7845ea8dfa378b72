package com.example.ui.screens

import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.example.awaitTag
import com.example.domain.engine.AmbientSoundState
import com.example.start.frame
import com.example.start.frameByFrame
import com.example.start.semanticsNodes
import com.example.ui.theme.NoorAlAbadTheme
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric

@RunWith(AndroidJUnit4::class)
class MihrabKhushuScreenTest {
    @Test
    fun sessionBreathesAndCountsDown() {
        frameByFrame()
        val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        activity.setContent { NoorAlAbadTheme { MihrabKhushuScreen(AmbientSoundState(), {}, {}, {}) } }
        awaitTag(activity, "mihrab_toggle_session_button").config[SemanticsActions.OnClick].action?.invoke()
        // A few seconds of breathing while the ten-minute timer runs.
        repeat(50) { frame(activity.window.decorView) }
        val texts = semanticsNodes(activity.window.decorView)
            .mapNotNull { it.config.getOrNull(SemanticsProperties.Text)?.joinToString() }
        val phases = listOf("شهيق هادئ مع استحضار الطمأنينة...", "سكونٌ ووقارٌ في القلب...", "زفيرٌ يُذهب القلق والضيق...")
        assertTrue(texts.toString(), texts.any { it in phases })
        assertTrue(texts.toString(), texts.any { it.startsWith("09:") })
    }
}
