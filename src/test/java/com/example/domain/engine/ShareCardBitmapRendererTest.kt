/*
 * Renders one share card to a PNG in the cache directory, then checks the image and the share
 * chooser it starts. The test reads back the single file in shared_cards and the next started
 * activity, so the file and the chooser must both exist once shareCardImage returns.
 */
package com.example.domain.engine

import android.content.Intent
import android.graphics.BitmapFactory
import android.net.Uri
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import android.app.Application
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import java.io.File

@RunWith(AndroidJUnit4::class)
class ShareCardBitmapRendererTest {
    @Test
    fun shareWritesAPngAndSendsItThroughTheFileProvider() {
        val app = ApplicationProvider.getApplicationContext<Application>()
        val payload = ShareCardPayload("آية", "﴿أَلَا بِذِكْرِ اللَّهِ تَطْمَئِنُّ الْقُلُوبُ﴾", " [الرعد: ٢٨]")
        ShareCardBitmapRenderer.shareCardImage(app, payload, ShareCardThemeStyle.SACRED_NIGHT)

        // single() fails if the folder holds zero files or more than one, so each run must leave
        // exactly one PNG there.
        val png = File(app.cacheDir, "shared_cards").listFiles()!!.single()
        val bitmap = BitmapFactory.decodeFile(png.path)
        // The decoded image must be 1080 by 1350 pixels.
        assertEquals(1080, bitmap.width)
        assertEquals(1350, bitmap.height)

        val chooser = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        @Suppress("DEPRECATION")
        val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, send.action)
        assertEquals("image/png", send.type)
        @Suppress("DEPRECATION")
        val uri = send.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)
        assertNotNull(uri)
        // The stream URI must use the FileProvider authority, so the receiving app reads the
        // cached file through a content URI.
        assertEquals("com.example.fileprovider", uri!!.authority)
    }
}
