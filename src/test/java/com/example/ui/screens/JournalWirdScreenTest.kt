package com.example.ui.screens

import android.app.Application
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.datastore.preferences.core.edit
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.example.data.local.noorDataStore
import com.example.ui.viewmodel.NoorViewModel
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config

@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "w411dp-h1600dp")
class JournalWirdScreenTest {
    @get:Rule
    val compose = createEmptyComposeRule()
    private val app = ApplicationProvider.getApplicationContext<Application>()

    @Test
    fun addingAReflectionListsIt() {
        val vm = NoorViewModel(app)
        compose.showShell(vm, SanctuaryIntentRoute.JOURNAL)
        compose.onNodeWithTag("journal_title_field").performTextInput("نور الفجر")
        compose.onNodeWithTag("journal_body_field").performTextInput("الحمد لله على نعمة الهداية")
        compose.onNodeWithTag("journal_mood_GRATITUDE").performClick()
        compose.onNodeWithTag("journal_save_button").performClick()
        compose.awaitUntil { vm.journalEntries.value.isNotEmpty() }
        compose.onNodeWithText("نور الفجر").assertExists()
        compose.onNodeWithText("الحمد لله على نعمة الهداية").assertExists()
        assertEquals("GRATITUDE", vm.journalEntries.value.single().moodKey)
    }

    /** 604 pages in 7 days is 87 a day; juz 1 (21 pages) done leaves 583, 84 a day; reset starts over. */
    @Test
    fun khatmahPlanCountsADoneJuzAndResetStartsOver() {
        runBlocking { app.noorDataStore.edit { it.clear() } }
        compose.showShell(NoorViewModel(app), SanctuaryIntentRoute.KHATMAH)
        compose.onNodeWithTag("khatmah_plan_7").performClick()
        compose.awaitText("المنجز: 0 من ٣٠ جزءاً • المطلوب يومياً: 87 صفحة")
        compose.onNodeWithTag("khatmah_juz_1").performClick()
        compose.awaitText("المنجز: 1 من ٣٠ جزءاً • المطلوب يومياً: 84 صفحة")
        compose.onNodeWithTag("khatmah_reset").performClick()
        compose.awaitText("المنجز: 0 من ٣٠ جزءاً • المطلوب يومياً: 87 صفحة")
    }
}
