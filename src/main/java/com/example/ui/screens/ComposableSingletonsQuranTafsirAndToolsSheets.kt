/*
 * Keeps the sheets' constant labels as shared single instances. One is a receiverless hint text,
 * and four are RowScope labels for Row-based content. Each is a plain Text with default style, so
 * it takes its styling from the slot that hosts it.
 */
package com.example.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

// Shared composable lambdas used by the tafsir and tools sheets.
object ComposableSingletonsQuranTafsirAndToolsSheets {
    internal val `lambda$-79369468`: @Composable () -> Unit = {
        Text(text = "اكتب ما فتح الله به على قلبك من هذه الآية...")
    }
    internal val `lambda$-913870199`: @Composable RowScope.() -> Unit = {
        Text(text = "حفظ في الدفتر")
    }
    internal val `lambda$2018161652`: @Composable RowScope.() -> Unit = {
        Text(text = "إعادة تحميل التفسير")
    }
    /**
     * QuranEnc.com appears here only as text; this lambda opens nothing, so any action belongs to
     * its host.
     */
    internal val `lambda$-1392694691`: @Composable RowScope.() -> Unit = {
        Text(text = "عرض المصدر الرسمي وشروط إعادة النشر — QuranEnc.com")
    }
    internal val `lambda$-1325972600`: @Composable RowScope.() -> Unit = {
        Text(text = "انتقال")
    }
}
