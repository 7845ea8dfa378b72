/*
 * Connects screen actions to storage, audio and home widgets. User choices are written through the
 * preferences manager, and journal entries go through the database DAO. Recitation is driven by
 * the audio controller, and widgets are refreshed after changes they display. Most actions launch
 * in viewModelScope, so they return at once and are cancelled when the view model is cleared.
 * Backup export snapshots the preferences and all journal entries. Import replaces both and
 * reports counts.
 */
package com.example.ui.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.example.data.backup.BackupRestoreSummary
import com.example.data.backup.NoorBackupManager
import com.example.data.local.JournalEntryEntity
import com.example.data.local.NoorDatabase
import com.example.data.local.PreferencesManager
import com.example.domain.engine.AmbientSoundEngine
import com.example.domain.engine.PrayerTimeCalculator
import com.example.domain.engine.QuranAudioController
import com.example.domain.model.AudioPlaybackStatus
import com.example.domain.model.RecitationState
import com.example.domain.model.Reciter
import com.example.domain.model.Surah
import com.example.widget.NoorHomeWidgetUpdater
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.first

class NoorViewModel(application: Application) : AndroidViewModel(application) {

    private val database = NoorDatabase.getDatabase(application)
    private val prefsManager = PreferencesManager(application)
    private val journalDao = database.noorDao()

    // Background audio engines
    private val audioController = QuranAudioController(application)
    private val ambientSoundEngine = AmbientSoundEngine(application)

    /**
     * Mirrors the controller's playback state; selectReciter reads its current value synchronously
     * to decide whether to restart audio.
     */
    private val recitationState: StateFlow<RecitationState> = audioController.recitationState

    // Dynamic Quranic full database lists
    private val _quranSurahs = MutableStateFlow<List<Surah>>(emptyList())

    // ───── User Actions & Coordinators ─────

    fun toggleQuranSepiaMode() {
        viewModelScope.launch {
            // Flips whatever value the preferences state holds when the coroutine runs, not when
            // the method was called.
            val current = preferences.value.quranSepiaMode
            prefsManager.setQuranSepiaMode(!current)
        }
    }

    /**
     * Serializes user state into JSON Backup.
     */
    suspend fun exportBackupJson(): String = withContext(Dispatchers.IO) {
        // first() takes a single snapshot and stops collecting, so the export reflects preferences
        // at this moment only.
        val currentPrefs = prefsManager.preferencesFlow.first()
        val entries = journalDao.getAllEntriesSnapshot()
        NoorBackupManager.encodeToJson(currentPrefs, entries)
    }

    /**
     * Restores settings from Backup JSON string and rebuilds logs.
     */
    suspend fun importBackupJson(rawJson: String): Result<BackupRestoreSummary> = withContext(Dispatchers.IO) {
        val result = NoorBackupManager.decodeFromJson(rawJson)
        // A decode failure returns before any stored data is touched, with a generic exception if
        // the result carries none.
        if (result.isFailure) {
            return@withContext Result.failure(result.exceptionOrNull() ?: Exception("Failed to parse backup file"))
        }

        val decoded = result.getOrThrow()

        // 1. Rebuild all settings from snapshot
        prefsManager.replaceAllFromSnapshot(decoded.preferences)

        // 2. Wipe existing journal entries and replace with snapshot
        journalDao.deleteAllEntries()
        // Settings have already been replaced and the journal emptied, so entries are re-inserted
        // in decoded order into an empty table.
        for (entry in decoded.journals) {
            journalDao.insertEntry(
                JournalEntryEntity(
                    id = 0, // Let SQLite re-generate primary keys to avoid conflict
                    title = entry.title,
                    bodyText = entry.bodyText,
                    category = entry.category,
                    dateString = entry.dateString
                )
            )
        }

        // 3. Update widgets to reflect restored data immediately
        NoorHomeWidgetUpdater.refreshAll(getApplication())

        // Counts come from the decoded snapshot, not from storage; e.g. 3 favourite reciter ids
        // and 5 journals give 3 and 5. locationSaved is true only when both latitude and longitude
        // are present.
        return@withContext Result.success(
            BackupRestoreSummary(
                favoriteReciters = decoded.preferences.favoriteReciterIds.size,
                favoriteAzkar = decoded.preferences.favoriteAzkarCounts.size,
                bookmarkedAyahs = decoded.preferences.bookmarkedAyahs.size,
                favoriteSurahs = decoded.preferences.favoriteSurahIds.size,
                journalEntries = decoded.journals.size,
                locationSaved = (decoded.preferences.latitude != null && decoded.preferences.longitude != null)
            )
        )
    }

    fun toggleBookmarkedAyah(surahId: Int, ayahNumber: Int) {
        viewModelScope.launch {
            prefsManager.toggleBookmarkedAyah(surahId, ayahNumber)
            // Runs in the same coroutine after the bookmark toggle, so the Quran widget is
            // refreshed after that call returns.
            NoorHomeWidgetUpdater.refreshQuran(getApplication())
        }
    }

    fun toggleFavoriteSurah(surahId: Int) {
        viewModelScope.launch {
            prefsManager.toggleFavoriteSurah(surahId)
        }
    }

    fun saveAyahReflectionToJournal(
        surahNameArabic: String,
        ayahNumber: Int,
        ayahText: String,
        noteBody: String
    ) {
        // Whitespace-only notes are dropped without saving, and the trimmed text is what gets
        // stored.
        val body = noteBody.trim()
        if (body.isEmpty()) return

        // The Hijri date is computed on the calling thread before launch, so the entry is stamped
        // with the date of the call.
        val hijriDate = PrayerTimeCalculator.formatHijriDateArabic()
        // Body layout: ayah text in ornamental brackets, then a bracketed line with the surah name
        // and ayah number, a blank line, and the user's note.
        val fullBody = "\ufd3f$ayahText\ufd3e\n[$surahNameArabic • آية $ayahNumber]\n\n$body"

        viewModelScope.launch {
            journalDao.insertEntry(
                JournalEntryEntity(
                    title = "تدبر من $surahNameArabic (آية $ayahNumber)",
                    bodyText = fullBody,
                    category = "CONTEMPLATION",
                    dateString = hijriDate
                )
            )
        }
    }

    fun markAyahRead(surahId: Int, ayahNumber: Int) {
        viewModelScope.launch {
            prefsManager.setLastRead(surahId, ayahNumber)
            // The last-read position is saved before the widget refresh, so the widget can show
            // the new position.
            NoorHomeWidgetUpdater.refreshQuran(getApplication())
        }
    }

    fun selectReciter(reciter: Reciter) {
        viewModelScope.launch {
            // The preference write is asynchronous, while the playback switch below happens
            // immediately on the caller's thread.
            prefsManager.setSelectedReciter(reciter.id)
        }
        
        // If audio is currently playing/loaded, switch it dynamically to this reciter.
        val state = recitationState.value
        // Only these four statuses trigger a restart; any other status leaves playback alone and
        // only the saved reciter changes.
        if (state.status == AudioPlaybackStatus.LOADING || 
            state.status == AudioPlaybackStatus.PLAYING || 
            state.status == AudioPlaybackStatus.PAUSED || 
            state.status == AudioPlaybackStatus.ERROR) {
            
            val surahList = _quranSurahs.value
            // If the active surah id is not in the list, for example while it is still empty, the
            // method returns without switching audio.
            val activeSurah = surahList.find { it.id == state.surahId } ?: return

            // Stop background sound so audio doesn't overlap
            ambientSoundEngine.stopForBackground()
            // Playback restarts at the same surah and ayah number with the new reciter.
            audioController.playAyah(activeSurah, state.ayahNumber, reciter)
        }
    }

    fun toggleFavoriteReciter(reciterId: String) {
        viewModelScope.launch {
            // Toggles membership of this id in the favourites set held by the preferences manager.
            prefsManager.toggleFavoriteReciter(reciterId)
        }
    }

}
