/*
 * Keeps, in a private SharedPreferences file, whether a daily message banner is enabled, the dates
 * it was last shown and dismissed, and a running count of taps recorded by recordAmeen.
 * shouldAutoShowToday compares both stored dates with PrayerTimeCalculator.currentDateKey(). As a
 * result, markShownToday, dismissForToday and recordAmeen each stop automatic display until that
 * key changes. messageForToday picks one of the fixed messages by day of year.
 */
package com.example.ui.components

import android.content.Context
import android.content.SharedPreferences
import com.example.domain.engine.PrayerTimeCalculator
import java.util.Calendar

object DeveloperDuaPreferences {
    private const val PREFS_NAME = "noor_developer_dua"
    private const val KEY_BANNER_ENABLED = "banner_enabled"
    private const val KEY_LAST_SHOWN_DATE = "last_shown_date"
    private const val KEY_AMEEN_COUNT = "ameen_count"
    private const val KEY_DISMISSED_DATE = "dismissed_date"

    val duaMessages: List<String> = listOf(
        "اللهم اغفر لخالد المنصور وارحمه، وبارك له في عمره وعمله، واجعل هذا التطبيق صدقةً جاريةً ونوراً لا ينقطع.",
        "اللهم بارك لخالد المنصور، واكتب له أجر كل آيةٍ تُتلى وذكرٍ يُردد وانتفاعٍ بهذه الواحة الإيمانية.",
        "اللهم ارزق خالد المنصور التوفيق والإخلاص والقبول، ولا تحرمه أجر كل قلبٍ اطمأنّ بذكر الله هنا.",
        "اللهم اجعل نُور الأَبَد شاهداً لخالد المنصور بالخير في الدنيا والآخرة، وبارك له في رزقه وأهله وعافيته.",
    )

    // Rotates through the messages by day of the year.
    fun messageForToday(): String {
        // Day of year starts at 1, so day 5 picks index 1 of the four messages, and the rotation
        // restarts unevenly across a year boundary.
        val dayOfYear = Calendar.getInstance().get(Calendar.DAY_OF_YEAR).coerceAtLeast(0)
        return duaMessages[dayOfYear % duaMessages.size]
    }

    private fun prefs(context: Context): SharedPreferences =
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)

    /**
     * Defaults to true, so the banner is enabled until a user turns it off.
     */
    fun isBannerEnabled(context: Context): Boolean =
        prefs(context).getBoolean(KEY_BANNER_ENABLED, true)

    fun setBannerEnabled(context: Context, enabled: Boolean) {
        prefs(context).edit().putBoolean(KEY_BANNER_ENABLED, enabled).apply()
    }

    fun getAmeenCount(context: Context): Int =
        prefs(context).getInt(KEY_AMEEN_COUNT, 0).coerceAtLeast(0)

    fun shouldAutoShowToday(context: Context): Boolean {
        if (!isBannerEnabled(context)) return false
        val today = PrayerTimeCalculator.currentDateKey()
        val p = prefs(context)
        val shown = p.getString(KEY_LAST_SHOWN_DATE, null)
        val dismissed = p.getString(KEY_DISMISSED_DATE, null)
        // A match on either stored date blocks display, while a key never written reads as null
        // and does not block it.
        return shown != today && dismissed != today
    }

    fun markShownToday(context: Context) {
        val today = PrayerTimeCalculator.currentDateKey()
        prefs(context).edit().putString(KEY_LAST_SHOWN_DATE, today).apply()
    }

    fun dismissForToday(context: Context) {
        val today = PrayerTimeCalculator.currentDateKey()
        prefs(context).edit()
            .putString(KEY_LAST_SHOWN_DATE, today)
            .putString(KEY_DISMISSED_DATE, today)
            .apply()
    }

    fun recordAmeen(context: Context): Int {
        val p = prefs(context)
        // The new count is computed from the stored one and returned directly, since apply()
        // writes asynchronously; recording also hides the banner for the rest of today.
        val next = p.getInt(KEY_AMEEN_COUNT, 0).coerceAtLeast(0) + 1
        val today = PrayerTimeCalculator.currentDateKey()
        p.edit()
            .putInt(KEY_AMEEN_COUNT, next)
            .putString(KEY_LAST_SHOWN_DATE, today)
            .putString(KEY_DISMISSED_DATE, today)
            .apply()
        return next
    }

}
