/*
 * Plays surah 1 through QuranAudioController on Robolectric's MediaPlayer and advances the main
 * looper by hand to step through playback. The first ayah plays, and when its one-second clip ends
 * the next ayah starts. Switching to REPEAT_AYAH keeps replaying the current ayah, and stop()
 * returns the state to IDLE.
 */
package com.example.domain.engine

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.example.domain.model.AudioPlaybackStatus
import com.example.domain.model.RecitationRepeatMode
import com.example.domain.model.Reciter
import com.example.domain.model.Surah
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowNetworkCapabilities
import org.robolectric.shadows.util.DataSource
import java.time.Duration

@RunWith(AndroidJUnit4::class)
class QuranAudioControllerTest {
    private val context = ApplicationProvider.getApplicationContext<Context>()
    private val reciter = Reciter("alafasy", "العفاسي", "مرتل", "EveryAyah", "Alafasy_128kbps")
    private val surah = Surah(1, "الفاتحة", "مكية", 7, "", emptyList())

    private fun elapse(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    @Test
    fun streamsEachAyahInTurnThenRepeatsTheAyahInRepeatMode() {
        // Online, with no cached file: every ayah streams from the reciter's URL (1 s long each).
        val cm = context.getSystemService(ConnectivityManager::class.java)!!
        val caps = ShadowNetworkCapabilities.newInstance()
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, caps)
        (1..surah.ayahCount).forEach {
            // Robolectric's MediaPlayer rejects a data source that has no registered MediaInfo.
            // Each URL gets a 1000 ms duration and no preparation delay, and the elapse steps
            // below are timed to that.
            ShadowMediaPlayer.addMediaInfo(
                DataSource.toDataSource(reciter.ayahAudioUrl(surah.id, it)),
                ShadowMediaPlayer.MediaInfo(1000, 0)
            )
        }
        val controller = QuranAudioController(context, CoroutineScope(SupervisorJob()))

        controller.playAyah(surah, 1, reciter)
        elapse(100)
        assertEquals(AudioPlaybackStatus.PLAYING, controller.state.value.status)
        assertEquals(1, controller.state.value.ayahNumber)

        // 1100 ms passes the 1000 ms end of ayah 1 with room to spare, so completion has already
        // moved playback on to ayah 2.
        elapse(1100)
        assertEquals(2, controller.state.value.ayahNumber)

        assertEquals(RecitationRepeatMode.REPEAT_AYAH, controller.cycleRepeatMode())
        // Two more clip lengths pass. With repeat on, each completion restarts ayah 2 instead of
        // advancing to ayah 3.
        elapse(1100)
        elapse(1100)
        assertEquals(2, controller.state.value.ayahNumber)
        assertEquals(AudioPlaybackStatus.PLAYING, controller.state.value.status)
        controller.stop()
        assertEquals(AudioPlaybackStatus.IDLE, controller.state.value.status)
    }
}
