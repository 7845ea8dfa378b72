package com.example.ui.screens

import android.app.Application
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.example.ui.viewmodel.NoorViewModel
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.annotation.Config

@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "w411dp-h1600dp")
class JournalWirdScreenTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    @Test
    fun addingAReflectionListsIt() {
        val vm = NoorViewModel(ApplicationProvider.getApplicationContext<Application>())
        Robolectric.buildActivity(ComponentActivity::class.java).setup().get().setContent {
            val wird by vm.completedWirdIds.collectAsState()
            val days by vm.activeWirdDaysCount.collectAsState()
            val entries by vm.journalEntries.collectAsState()
            val prefs by vm.preferences.collectAsState()
            val ambient by vm.ambientSoundState.collectAsState()
            JournalWirdScreen(
                wird, days, entries, prefs.khatmahTargetDays, prefs.completedKhatmahJuz, ambient,
                vm::toggleWirdHabit, vm::resetKhatmahProgress, vm::addJournalReflection, vm::deleteJournalEntry,
                vm::selectKhatmahTargetDays, vm::toggleKhatmahJuz, vm::toggleAmbientMute, {}, 0,
            )
        }
        compose.onNodeWithTag("journal_title_field").performTextInput("نور الفجر")
        compose.onNodeWithTag("journal_body_field").performTextInput("الحمد لله على نعمة الهداية")
        compose.onNodeWithTag("journal_mood_GRATITUDE").performClick()
        compose.onNodeWithTag("journal_save_button").performClick()
        compose.awaitUntil { vm.journalEntries.value.isNotEmpty() }
        compose.onNodeWithText("نور الفجر").assertExists()
        compose.onNodeWithText("الحمد لله على نعمة الهداية").assertExists()
        assertEquals("GRATITUDE", vm.journalEntries.value.single().moodKey)
    }
}
