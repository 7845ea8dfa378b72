/*
 * Serves the four ayah files of surah 112 from a local StubServer. It checks that a download
 * cancelled midway keeps the ayahs already finished and leaves no .part files behind. A second run
 * then reports every count from 1 to 4 and ends complete. Progress is read with getSurahProgress,
 * and each downloadSurah call passes running progress to its callback.
 */
package com.example.data.local

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.example.domain.model.Ayah
import com.example.domain.model.Reciter
import com.example.domain.model.Surah
import com.example.stubs.StubServer
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.async
import kotlinx.coroutines.cancel
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class QuranAudioDownloadRepositoryTest {
    @get:Rule val folder = TemporaryFolder()
    private lateinit var server: StubServer
    private val context = ApplicationProvider.getApplicationContext<Context>()
    private val repository = QuranAudioDownloadRepository(context)
    private val reciter = Reciter("alafasy", "", "", "", "Alafasy_64kbps")
    private val surah = Surah(112, "", "", 4, "", (1..4).map { Ayah(it, 6221 + it, "") })

    @Before
    fun setUp() {
        server = StubServer.start(folder.newFolder("www"))
        for (ayah in 1..4) {
            // Each file is placed under the reciter's folder and named by surah and ayah, three
            // digits each, so ayah 3 becomes 112003.mp3. Ayah n gets 3 + n silent frames, so the
            // files differ in size.
            server.fileFor("everyayah.com", "/data/Alafasy_64kbps/112%03d.mp3".format(ayah)).apply {
                parentFile!!.mkdirs()
                writeBytes(StubServer.silentMp3(frames = 3 + ayah))
            }
        }
    }

    @After
    fun tearDown() = server.close()

    @Test
    fun cancelledDownloadKeepsFinishedAyahsAndResumes() = runBlocking {
        // Cancelling the enclosing scope makes coroutineScope throw CancellationException, which
        // is the expected outcome and is swallowed.
        try {
            coroutineScope {
                // Cancels the download as soon as the second ayah is reported.
                async { repository.downloadSurah(reciter, surah) { if (it.downloadedAyahs == 2) this@coroutineScope.cancel() } }.await()
            }
        } catch (expected: CancellationException) {
        }
        val afterCancel = repository.getSurahProgress(reciter, surah)
        assertEquals(2, afterCancel.downloadedAyahs)
        assertTrue(context.filesDir.walk().none { it.name.endsWith(".part") })

        val reports = mutableListOf<Int>()
        repository.downloadSurah(reciter, surah) { reports += it.downloadedAyahs }
        assertEquals(listOf(1, 2, 3, 4), reports)
        assertTrue(repository.getSurahProgress(reciter, surah).isComplete)
    }
}
