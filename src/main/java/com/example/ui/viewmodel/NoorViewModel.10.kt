/*
 * Turns user actions from the home screen into persisted changes to bookmarks, daily wird habits,
 * journal entries, khatmah progress, favourite names of Allah and overlay settings. Each public
 * method starts a coroutine in viewModelScope and writes through a DAO or PreferencesManager, so
 * callers return before the write finishes. The two toggles read the current value of a flow to
 * choose between adding and removing. The khatmah methods refresh the Qur'an home widget only
 * after their write.
 */
package com.example.ui.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.example.data.local.BookmarkDao
import com.example.data.local.DailyWirdCompletionEntity
import com.example.data.local.JournalDao
import com.example.data.local.JournalEntryEntity
import com.example.data.local.KnowledgeBookmarkEntity
import com.example.data.local.PreferencesManager
import com.example.data.local.WirdDao
import com.example.domain.engine.PrayerTimeCalculator
import com.example.domain.model.KnowledgeEntry
import com.example.domain.model.ReflectionMood
import com.example.widget.NoorHomeWidgetUpdater
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch

class NoorViewModel(application: Application) : AndroidViewModel(application) {

    /**
     * These lateinit stores and _todayKey must be assigned before any method runs; touching one
     * earlier throws UninitializedPropertyAccessException.
     */
    internal lateinit var prefsManager: PreferencesManager
    internal lateinit var journalDao: JournalDao
    internal lateinit var wirdDao: WirdDao
    private lateinit var bookmarkDao: BookmarkDao

    // ── Daily Wird habit completions (per-day, persisted) ─────────
    private lateinit var _todayKey: MutableStateFlow<String>
    // Bookmarks Knowledge Flows
    fun toggleBookmark(entry: KnowledgeEntry) {
        viewModelScope.launch {
            // Add or remove follows whatever set of ids the bookmark flow last emitted, not a
            // fresh database read.
            val isBookmarked = getBookmarkedKnowledgeIds().value.contains(entry.id)
            if (isBookmarked) {
                bookmarkDao.removeBookmark(entry.id)
            } else {
                bookmarkDao.addBookmark(
                    KnowledgeBookmarkEntity(
                        knowledgeId = entry.id
                    )
                )
            }
        }
    }

    fun toggleWirdHabit(habitId: String) {
        viewModelScope.launch {
            // The day key is read when the coroutine starts, so the change is recorded under the
            // day current at that moment.
            val day = _todayKey.value
            val isCompleted = getCompletedWirdIds().value.contains(habitId)
            if (isCompleted) {
                wirdDao.unmarkCompleted(day, habitId)
            } else {
                wirdDao.markCompleted(DailyWirdCompletionEntity(day, habitId))
            }
        }
    }

    // ── Journal (Islamic reflection diary, persisted) ─────────────
    // Persists an Islamic reflection / journal entry with an auto-stamped Hijri date.
    fun addJournalReflection(title: String, body: String, mood: ReflectionMood) {
        val cleanedTitle = title.trim()
        val cleanedContent = body.trim()
        // A body that is empty after trimming saves nothing and launches no coroutine; the title
        // alone is not enough.
        if (cleanedContent.isEmpty()) return // Ignore empty journal entries
        // A blank title falls back to a title built from the mood's Arabic label, so a saved entry
        // always has a non-empty title.
        val finalTitle = if (cleanedTitle.isEmpty()) "تأمل في ${mood.labelArabic}" else cleanedTitle
        // The Hijri stamp is computed before the launch, so it reflects the time of the call.
        val hijriDate = PrayerTimeCalculator.formatHijriDateArabic()
        viewModelScope.launch {
            // The mood is stored by its enum name.
            journalDao.insertEntry(
                JournalEntryEntity(
                    title = finalTitle,
                    content = cleanedContent,
                    mood = mood.name,
                    dateStampHijri = hijriDate
                )
            )
        }
    }

    // Deletes a previously saved journal reflection by id.
    fun deleteJournalEntry(id: Long) {
        viewModelScope.launch { journalDao.deleteById(id) }
    }

    // ── Khatmah (persisted Qur'an completion tracker) ─────────────
    fun selectKhatmahTargetDays(days: Int) {
        viewModelScope.launch { prefsManager.setKhatmahTargetDays(days) }
    }

    fun toggleKhatmahJuz(juzNumber: Int) {
        viewModelScope.launch {
            // The refresh runs after the toggle in the same coroutine, so the widget reads the
            // updated progress.
            prefsManager.toggleKhatmahJuz(juzNumber)
            // Keep the home-screen widget in sync with the freshly toggled progress.
            NoorHomeWidgetUpdater.refreshQuran(getApplication<Application>())
        }
    }

    fun resetKhatmahProgress() {
        viewModelScope.launch {
            prefsManager.resetKhatmahProgress()
            NoorHomeWidgetUpdater.refreshQuran(getApplication<Application>())
        }
    }

    // ── Names of Allah (persisted favourites) ─────────────────────
    fun toggleFavoriteAsma(asmaId: Int) {
        viewModelScope.launch { prefsManager.toggleFavoriteAsma(asmaId) }
    }

    // ── Overlay customization (persisted) ─────────────────────────
    // Selects the overlay style, clamped to 1..30.
    fun selectOverlayStyle(styleId: Int) {
        viewModelScope.launch {
            // Out-of-range ids are clamped, for example 0 becomes 1 and 45 becomes 30.
            prefsManager.updateOverlaySettings { it.copy(selectedStyleId = styleId.coerceIn(1, 30)) }
        }
    }
}
