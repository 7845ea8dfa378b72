/*
 * Connects UI actions to stored preferences, the ambient sound engine, reminder scheduling and the
 * home widget. Dhikr changes are written through PreferencesManager first, and the widget is
 * refreshed afterwards. Reminder rescheduling reads the current stored preferences and reminder
 * settings, then hands them to ReminderScheduler on the IO dispatcher. Calls that change ambient
 * playback invoke stopRecitationBeforeAmbientPlayback before the engine call. The knowledge
 * filters are three in-memory flows that the setters overwrite.
 */
package com.example.ui.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.example.data.local.PreferencesManager
import com.example.domain.engine.AmbientSoundEngine
import com.example.domain.engine.AmbientSoundscape
import com.example.domain.model.DhikrPreset
import com.example.domain.model.KnowledgeCategory
import com.example.domain.model.ReminderSettingsState
import com.example.domain.notifications.NoorNotificationHelper
import com.example.domain.notifications.ReminderScheduler
import com.example.widget.NoorHomeWidgetUpdater
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.first

class NoorViewModel(application: Application) : AndroidViewModel(application) {

    private val prefsManager = PreferencesManager(application)
    private val ambientSoundEngine = AmbientSoundEngine(application)
    private val _knowledgeCategory = MutableStateFlow(KnowledgeCategory.entries.first())
    private val _knowledgeSearchQuery = MutableStateFlow("")
    private val _showOnlyBookmarkedKnowledge = MutableStateFlow(false)

    fun rescheduleRemindersOnPermissionChange() {
        viewModelScope.launch {
            rescheduleRemindersInternal()
        }
    }

    /**
     * Shows a sample Arabic reminder notification so the user can verify channel behavior.
     * This never schedules an alarm or persists a reminder setting.
     */
    fun sendTestReminderNotification(
        titleArabic: String = "نُور الأَبَد • تذكير تجريبي",
        bodyArabic: String = "﴿أَلَا بِذِكْرِ اللَّهِ تَطْمَئِنُّ الْقُلُوبُ﴾ — التنبيهات المجدولة تعمل بدقة."
    ) {
        NoorNotificationHelper.showReminderNotification(
            getApplication(),
            notificationId = 9999,
            title = titleArabic,
            body = bodyArabic,
            channelId = "adhkar_morning"
        )
    }

    /**
     * A caller can pass overrideReminders to schedule with settings it already holds; when it is
     * null, the stored reminder settings are read instead. Each first() takes a single snapshot of
     * the flow rather than collecting it.
     */
    private suspend fun rescheduleRemindersInternal(overrideReminders: ReminderSettingsState? = null) {
        val state = prefsManager.preferencesFlow.first()
        val reminders = overrideReminders ?: prefsManager.reminderSettingsFlow.first()
        withContext(Dispatchers.IO) {
            ReminderScheduler.rescheduleAll(getApplication(), state, reminders)
        }
    }

    fun activateAmbientFromEntryGesture() {
        ambientSoundEngine.activateFromUserGesture(isFirstLaunch = false)
    }

    fun toggleAmbientMute() {
        // Mute is checked before toggling, so the stop call runs only when this toggle is about to
        // unmute.
        if (ambientSoundEngine.state.value.isMuted) stopRecitationBeforeAmbientPlayback()
        ambientSoundEngine.toggleMute()
    }

    fun cycleAmbientSoundscape() {
        stopRecitationBeforeAmbientPlayback()
        ambientSoundEngine.cycleSoundscape()
    }

    fun selectAmbientSoundscape(soundscape: AmbientSoundscape) {
        stopRecitationBeforeAmbientPlayback()
        ambientSoundEngine.setSoundscape(soundscape)
    }

    /**
     * Suspends until the persisted increment completes, then returns the reachedTarget flag from
     * incrementDhikrAtomically. The pulse is played before the write, and the widget is refreshed
     * after it.
     */
    suspend fun incrementDhikr(): Boolean {
        ambientSoundEngine.playSoftDhikrPulse()
        val reachedTarget = prefsManager.incrementDhikrAtomically()
        NoorHomeWidgetUpdater.refreshTasbih(getApplication())
        return reachedTarget
    }

    fun resetDhikrCount() {
        viewModelScope.launch {
            prefsManager.updateDhikrState(currentDhikrCount = 0)
            NoorHomeWidgetUpdater.refreshTasbih(getApplication())
        }
    }

    fun selectDhikrPreset(preset: DhikrPreset) {
        viewModelScope.launch {
            prefsManager.updateDhikrState(
                currentPhraseId = preset.id,
                currentDhikrCount = 0,
                currentDhikrTarget = preset.defaultTarget
            )
            // Changing the preset replaces the phrase, count and target, so this refreshes every
            // widget rather than only the tasbih one.
            NoorHomeWidgetUpdater.refreshAll(getApplication())
        }
    }

    fun setDhikrTarget(target: Int) {
        viewModelScope.launch {
            // The target is clamped to at least 1: for example, 0 or -5 becomes 1, while 33 stays
            // 33. The count is also reset to 0, so progress restarts against the new target.
            val safeTarget = target.coerceAtLeast(1)
            prefsManager.updateDhikrState(currentDhikrTarget = safeTarget, currentDhikrCount = 0)
            NoorHomeWidgetUpdater.refreshTasbih(getApplication())
        }
    }

    fun setKnowledgeCategory(category: KnowledgeCategory) {
        _knowledgeCategory.value = category
    }

    fun setKnowledgeSearch(query: String) {
        _knowledgeSearchQuery.value = query
    }

    fun toggleBookmarkedFilter() {
        // Flips the current value, so two calls return the filter to where it started.
        _showOnlyBookmarkedKnowledge.value = !_showOnlyBookmarkedKnowledge.value
    }
}
