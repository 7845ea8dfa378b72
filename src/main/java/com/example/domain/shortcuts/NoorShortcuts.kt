/*
 * Publishes four launcher shortcuts, each reopening MainActivity on a named route.
 * syncDynamicShortcuts builds each entry through buildShortcut and passes the list to
 * ShortcutManagerCompat.setDynamicShortcuts. That call replaces every dynamic shortcut already
 * set, so calling it again with the same list gives the same result.
 */
package com.example.domain.shortcuts

import android.content.Context
import android.content.Intent

import androidx.core.content.pm.ShortcutInfoCompat
import androidx.core.content.pm.ShortcutManagerCompat
import androidx.core.graphics.drawable.IconCompat

import com.example.MainActivity
import com.example.R

object NoorShortcuts {

    fun syncDynamicShortcuts(context: Context) {
        // runCatching discards any exception from building or publishing, so the caller is never
        // told whether the shortcuts were set.
        runCatching {
            // Each id must be unique within this list. Ranks 0 to 3 fix the order: resume Quran,
            // tasbih, morning adhkar, evening adhkar.
            val dynamicShortcuts = listOf(
                buildShortcut(
                    context = context,
                    id = "noor_shortcut_resume_quran",
                    shortLabel = "متابعة التلاوة",
                    longLabel = "متابعة آخر آية في المصحف الشريف",
                    targetRoute = "quran_resume",
                    iconRes = R.drawable.ic_shortcut_quran,
                    rank = 0,
                ),
                buildShortcut(
                    context = context,
                    id = "noor_shortcut_tasbih",
                    shortLabel = "مسبحة النور",
                    longLabel = "فتح مسبحة النور للتسبيح",
                    targetRoute = "dhikr",
                    iconRes = R.drawable.ic_shortcut_tasbih,
                    rank = 1,
                ),
                buildShortcut(
                    context = context,
                    id = "noor_shortcut_morning_adhkar",
                    shortLabel = "أذكار الصباح",
                    longLabel = "قراءة أذكار الصباح المأثورة",
                    targetRoute = "adhkar_morning",
                    iconRes = R.drawable.ic_shortcut_morning,
                    rank = 2,
                ),
                buildShortcut(
                    context = context,
                    id = "noor_shortcut_evening_adhkar",
                    shortLabel = "أذكار المساء",
                    longLabel = "قراءة أذكار المساء المأثورة",
                    targetRoute = "adhkar_evening",
                    iconRes = R.drawable.ic_shortcut_evening,
                    rank = 3,
                ),
            )
            ShortcutManagerCompat.setDynamicShortcuts(context, dynamicShortcuts)
        }
    }

    private fun buildShortcut(
        context: Context,
        id: String,
        shortLabel: String,
        longLabel: String,
        targetRoute: String,
        iconRes: Int,
        rank: Int,
    ): ShortcutInfoCompat {
        // The destination travels only as the "extra_target_route" string extra. The action must
        // be set, because a shortcut intent with no action is rejected.
        val intent = Intent(context, MainActivity::class.java).apply {
            action = Intent.ACTION_VIEW
            putExtra("extra_target_route", targetRoute)
            // With CLEAR_TOP and SINGLE_TOP, a MainActivity already in the task closes the
            // activities above it. That existing instance then receives the intent through
            // onNewIntent instead of being recreated.
            flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or
                    Intent.FLAG_ACTIVITY_SINGLE_TOP
        }
        // The labels are fixed Arabic strings rather than string resources, so they do not follow
        // the device language.
        return ShortcutInfoCompat.Builder(context, id)
            .setShortLabel(shortLabel)
            .setLongLabel(longLabel)
            .setIcon(IconCompat.createWithResource(context, iconRes))
            .setIntent(intent)
            .setRank(rank)
            .build()
    }
}
