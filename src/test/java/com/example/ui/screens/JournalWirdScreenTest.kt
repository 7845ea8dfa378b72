package com.example.ui.screens

import android.app.Activity
import android.app.Application
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.datastore.preferences.core.edit
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.example.awaitNode
import com.example.awaitText
import com.example.awaitUntil
import com.example.clickTag
import com.example.data.local.NoorDatabase
import com.example.data.local.noorDataStore
import com.example.launchMain
import com.example.tag
import com.example.texts
import com.example.typeText
import com.example.viewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config

@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "w411dp-h1600dp")
class JournalWirdScreenTest {
    private val app = ApplicationProvider.getApplicationContext<Application>()

    // The database outlives a test: no reflection written, no wird ticked on any day yet.
    @Before
    fun emptyDatabase() = runBlocking(Dispatchers.IO) { NoorDatabase.getInstance(app).clearAllTables() }

    /** Waits for the text in a label, not in the field it was typed into. */
    private fun awaitLabel(activity: Activity, text: String) =
        awaitNode(activity, text) { node -> node.config.getOrNull(SemanticsProperties.Text).orEmpty().any { it.text == text } }

    @Test
    fun addingAReflectionListsIt() {
        val activity = launchMain("journal")
        val vm = activity.viewModel
        typeText(activity, "journal_title_field", "نور الفجر")
        typeText(activity, "journal_body_field", "الحمد لله على نعمة الهداية")
        clickTag(activity, "journal_mood_GRATITUDE")
        clickTag(activity, "journal_save_button")
        awaitUntil(activity) { vm.journalEntries.value.isNotEmpty() }
        awaitLabel(activity, "نور الفجر")
        awaitLabel(activity, "الحمد لله على نعمة الهداية")
        assertEquals("GRATITUDE", vm.journalEntries.value.single().moodKey)
    }

    /** 604 pages in 7 days is 87 a day; juz 1 (21 pages) done leaves 583, 84 a day; reset starts over. */
    @Test
    fun khatmahPlanCountsADoneJuzAndResetStartsOver() {
        runBlocking { app.noorDataStore.edit { it.clear() } }
        val activity = launchMain("journal")
        // The plan is the journal's second tab.
        clickTag(activity, "journal_hub_tab_1")
        clickTag(activity, "khatmah_plan_7")
        awaitText(activity, "المنجز: 0 من ٣٠ جزءاً • المطلوب يومياً: 87 صفحة")
        clickTag(activity, "khatmah_juz_1")
        awaitText(activity, "المنجز: 1 من ٣٠ جزءاً • المطلوب يومياً: 84 صفحة")
        clickTag(activity, "khatmah_reset")
        awaitText(activity, "المنجز: 0 من ٣٠ جزءاً • المطلوب يومياً: 87 صفحة")
    }

    /** Today's wird: two habits ticked count 2 of 5 on one active day; one unticked leaves 1 on that day. */
    @Test
    fun wirdHabitsTickedCountTodayAndTheActiveDays() {
        val activity = launchMain("journal")
        fun awaitSummary(text: String) = awaitNode(activity, text) { it.tag() == "wird_summary" && text in it.texts() }
        awaitSummary("أنجزت اليوم 0 من 5 • أيام الورد: 0")
        clickTag(activity, "wird_habit_wird_quran")
        awaitSummary("أنجزت اليوم 1 من 5 • أيام الورد: 1")
        clickTag(activity, "wird_habit_wird_istighfar")
        awaitSummary("أنجزت اليوم 2 من 5 • أيام الورد: 1")
        clickTag(activity, "wird_habit_wird_quran")
        awaitSummary("أنجزت اليوم 1 من 5 • أيام الورد: 1")
    }
}
