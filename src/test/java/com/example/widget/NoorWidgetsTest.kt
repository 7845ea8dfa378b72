/*
 * Renders each Glance widget receiver's widget to plain Android views and checks texts and taps
 * against data seeded through PreferencesManager. render composes the GlanceAppWidget at a size
 * into RemoteViews and applies them under a FrameLayout. texts flattens every TextView below a
 * view, and clickableAround finds the tap target holding a given text. Tapping runs a Glance
 * action callback, so clickAndWait idles the main looper until a stored value changes. The store
 * is cleared before each test, and the adhkar tests fix the default zone so the local hour is
 * nine.
 */
package com.example.widget

import android.content.Context
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.compose.ui.unit.DpSize
import androidx.compose.ui.unit.dp
import androidx.glance.ExperimentalGlanceApi
import androidx.glance.appwidget.GlanceAppWidgetReceiver
import androidx.glance.appwidget.compose
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.example.data.local.PreferencesManager
import com.example.data.local.noorDataStore
import androidx.datastore.preferences.core.edit
import java.util.Calendar
import java.util.SimpleTimeZone
import java.util.TimeZone
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf

@RunWith(AndroidJUnit4::class)
class NoorWidgetsTest {
    private val context: Context = ApplicationProvider.getApplicationContext()
    private val prefs = PreferencesManager(context)
    /**
     * The default render size of 230 by 200 dp; the adhkar widget is also rendered at 120 by 110
     * dp in one test.
     */
    private val wide = DpSize(230.dp, 200.dp)

    @Before
    fun clearStore() = runBlocking<Unit> {
        context.noorDataStore.edit { it.clear() }
    }

    @OptIn(ExperimentalGlanceApi::class)
    private fun render(receiver: GlanceAppWidgetReceiver, size: DpSize = wide): View = runBlocking {
        // compose gives RemoteViews for that size, and apply inflates them with the FrameLayout as
        // parent, yielding real views to inspect.
        receiver.glanceAppWidget.compose(context, size = size).apply(context, FrameLayout(context))
    }

    /**
     * Walks depth-first in child order. Views that are neither TextViews nor groups add nothing.
     */
    private fun texts(view: View): List<String> = when (view) {
        is TextView -> listOf(view.text.toString())
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    /** The innermost clickable view whose subtree shows [text]. */
    private fun clickableAround(view: View, text: String): View? {
        if (view is ViewGroup) {
            // Children are searched first, so the deepest clickable view holding the text wins
            // over its clickable parents.
            for (i in 0 until view.childCount) clickableAround(view.getChildAt(i), text)?.let { return it }
        }
        // A view returns itself only when it has a click listener and its own subtree shows the
        // text.
        return view.takeIf { it.hasOnClickListeners() && text in texts(it) }
    }

    /** Runs [block] with the default zone set so that it is nine in the morning now. */
    private fun <T> atNineInTheMorning(block: () -> T): T {
        val zone = TimeZone.getDefault()
        // Reads the current UTC hour, 0 to 23, to work out the offset that makes local time nine.
        val utcHour = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY)
        // The offset is 9 minus the UTC hour, in hours. For example, at 14 UTC it is -5 h, or
        // -18,000,000 ms, so the local hour is 9.
        TimeZone.setDefault(SimpleTimeZone((9 - utcHour) * 3_600_000, "nine"))
        // The previous default zone is restored even if the block throws.
        return try { block() } finally { TimeZone.setDefault(zone) }
    }

    /**
     * Takes the first emission of the preferences flow, which is the stored state at that moment.
     */
    private fun dhikrCount() = runBlocking { prefs.preferencesFlow.first().dhikrCurrentCount }

    /** Clicks [view] and lets the Glance action callback run until [read] gives [expected]. */
    private fun clickAndWait(view: View, expected: Int, read: () -> Int) {
        view.performClick()
        // Up to 200 rounds of idling and 20 ms sleeps. If the value never arrives, the
        // assertEquals below reports what was read instead.
        repeat(200) {
            shadowOf(Looper.getMainLooper()).idle()
            if (read() == expected) return
            Thread.sleep(20)
        }
        assertEquals(expected, read())
    }

    @Test
    fun eachWidgetComposesWithStoredData() = runBlocking {
        prefs.updateDhikrState(currentCount = 5, targetCount = 33)
        (1..3).forEach { prefs.toggleKhatmahJuz(it) }
        prefs.toggleBookmarkedAyah(2, 255)
        // Two bookmarked ayahs give the saved count of 2 shown by the Quran widget.
        prefs.toggleBookmarkedAyah(1, 1)
        prefs.setLastRead(2, 255)
        // Cairo drives the prayer widget's city line and the qibla bearing of 136°.
        prefs.selectCity("cairo")

        val prayer = texts(render(NoorHomeWidgetReceiver()))
        // The date line is the city, a bullet, a one- or two-digit day, then text, then a
        // four-digit year and a suffix.
        assertTrue(prayer.toString(), prayer.any { Regex("القاهرة • \\d{1,2} .+ \\d{4} هـ").matches(it) })
        assertTrue("القبلة 136° جنوب شرق" in prayer)
        assertTrue(prayer.any { it.startsWith("الصلاة القادمة • ") })

        val quran = texts(render(NoorQuranWidgetReceiver()))
        assertTrue(quran.toString(), "الختمة 3 / ٣٠ جزء (10٪)" in quran)
        assertTrue("2 آية محفوظة" in quran)
        assertTrue("سورة البقرة • الآية 255" in quran)
        assertTrue(quran.any { it.startsWith("\uFD3Fٱللَّهُ لَآ إِلَٰهَ إِلَّا هُوَ") })

        val tasbih = texts(render(NoorTasbihWidgetReceiver()))
        // The count and the target are separate texts, so each is matched on its own.
        assertTrue(tasbih.toString(), "5" in tasbih && " / 33" in tasbih)

        // At nine in the morning the adhkar widget offers the morning adhkar.
        val adhkar = atNineInTheMorning { texts(render(NoorAdhkarWidgetReceiver(), DpSize(120.dp, 110.dp))) }
        assertTrue(adhkar.toString(), "أذكار الصباح" in adhkar)
        assertTrue(adhkar.any { it.startsWith("1/") })
    }

    @Test
    fun tasbihTapRaisesStoredCountAndWrapsAtTarget() {
        runBlocking { prefs.updateDhikrState(currentCount = 1, targetCount = 3) }
        // The tasbih button is the innermost clickable view that shows the target text " / 3".
        val button = clickableAround(render(NoorTasbihWidgetReceiver()), " / 3")!!
        clickAndWait(button, 2, ::dhikrCount)
        clickAndWait(button, 3, ::dhikrCount)
        // Count 1, then 2, then 3 at the target; a fourth tap goes back to 1.
        clickAndWait(button, 1, ::dhikrCount) // past the target it starts over
    }

    @Test
    fun adhkarTapCyclesToTheNextDhikr() = atNineInTheMorning {
        // The card (inside the root, which opens the period's route) shows the first of the three morning adhkar.
        val card = clickableAround(
            render(NoorAdhkarWidgetReceiver()),
            "أَصْبَحْنَا وَأَصْبَحَ الْمُلْكُ لِلَّهِ، وَالْحَمْدُ لِلَّهِ، لَا إِلَٰهَ إِلَّا اللَّهُ وَحْدَهُ لَا شَرِيكَ لَهُ"
        )!!
        // The tap moves the widget's stored adhkar offset from 0 to 1.
        clickAndWait(card, 1) { NoorWidgetPreferencesStore.getAdhkarOffset(context) }
        val next = texts(render(NoorAdhkarWidgetReceiver()))
        // Rendering again shows the second of the three morning adhkar, numbered 2/3.
        assertTrue(next.toString(), "2/3" in next && next.any { it.startsWith("اللَّهُمَّ أَنْتَ رَبِّي") })
    }

    @Test
    fun quranTapOpensResumeRoute() {
        val root = render(NoorQuranWidgetReceiver())
        clickableAround(root, "متابعة ←")!!.performClick()
        // Idling lets the click's pending intent start the activity before the shadow is read.
        shadowOf(Looper.getMainLooper()).idle()
        val started = shadowOf(ApplicationProvider.getApplicationContext<android.app.Application>()).nextStartedActivity
        // The started activity carries the quran_resume route as its target extra.
        assertEquals("quran_resume", started.getStringExtra("extra_target_route"))
    }
}
