package com.example.domain.icons

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class AppIconSwitchManagerTest {
    @Test
    fun applyingAStyleEnablesOnlyItsAlias() {
        val context = ApplicationProvider.getApplicationContext<Context>()
        assertEquals(NoorAppIconStyle.MISHKAT_EMERALD, AppIconSwitchManager.currentActiveStyle(context))
        assertTrue(AppIconSwitchManager.applyStyle(context, NoorAppIconStyle.SACRED_STAR))
        assertEquals(NoorAppIconStyle.SACRED_STAR, AppIconSwitchManager.currentActiveStyle(context))
    }
}
