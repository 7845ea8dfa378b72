package com.example.ui.components

import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.layout.Column
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithTag
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.performClick
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.example.data.local.AthkarOverlayStylesCatalog
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric

@RunWith(AndroidJUnit4::class)
class AthkarOverlayRendererTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    @Test
    fun composesEveryOverlayStyleInBothRenderers() {
        val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        var style by mutableStateOf(AthkarOverlayStylesCatalog.allStyles.first())
        var expanded by mutableStateOf(false)
        var taps = 0
        activity.setContent {
            Column {
                AthkarOverlayRenderer(
                    style = style,
                    dhikrText = "سبحان الله وبحمده",
                    dhikrSource = "متفق عليه",
                    baseAlpha = 0.9f,
                    textScale = 1f,
                    isExpanded = expanded,
                    index = 3,
                    sheetOffset = 0f,
                    hapticEnabled = true,
                    onToggleExpand = {},
                    onIncrementTasbih = { taps++ },
                    onDismiss = {}
                )
                // The compact variant draws a body of its own for each animation type.
                AthkarOverlayRenderer(
                    style = style,
                    tasbihArabicText = "الحمد لله",
                    tasbihReadingEquivalent = "alhamdulillah",
                    currentTasbihWeight = 16f,
                    tasbihCurrentCount = 2,
                    overlayMaxWidth = 0.4f,
                    backgroundColor = Color.Black,
                    textColor = Color.White,
                    feedbackEnabled = false,
                    isMiniBar = expanded,
                    onTap = {},
                    onDismiss = {},
                    onMiniBarTap = {}
                )
            }
        }
        for (each in AthkarOverlayStylesCatalog.allStyles) {
            for (open in listOf(false, true)) {
                style = each
                expanded = open
                compose.waitForIdle()
                compose.onAllNodesWithTag("overlay_renderer_${each.id}").assertCountEquals(1)
                val shown = if (open) "overlay_expanded_content" else "overlay_collapsed_content"
                compose.onAllNodesWithTag(shown).assertCountEquals(1)
            }
        }
        compose.onNodeWithTag("overlay_tasbih_increment").performClick()
        assertEquals(1, taps)
    }
}
