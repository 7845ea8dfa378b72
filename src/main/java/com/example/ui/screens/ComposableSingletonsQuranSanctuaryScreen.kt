/*
 * Keeps fixed Compose content as top-level values, so each lambda object is created once and the
 * same instance is passed wherever it is used. None of them captures state, so their output
 * depends only on constants and the current MaterialTheme. Two have receivers: one runs in
 * RowScope, so it fits only Row-scoped slots, and one in LazyItemScope, so it is emitted as a
 * lazy-list item. The rest are plain slots: star, search and clear icons, and a hint text.
 */
package com.example.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Clear
import androidx.compose.material.icons.rounded.Search
import androidx.compose.material.icons.rounded.Star
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

// Shared composable lambdas used by QuranSanctuaryScreen.
object ComposableSingletonsQuranSanctuaryScreen {
    /**
     * Centred attribution text naming the Tanzil project as its source; the RowScope receiver
     * means only Row-scoped slots can host it.
     */
    internal val `lambda$-318552711`: @Composable RowScope.() -> Unit = {
        Text(
            text = "مصدر النص العثماني: مشروع تنزيل (Tanzil) — الإصدار 1.1",
            textAlign = TextAlign.Center
        )
    }
    /**
     * Decorative icon: the null contentDescription lets accessibility services skip it, and the
     * fixed 15.dp overrides the default icon size.
     */
    internal val `lambda$-1261447323`: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Rounded.Star,
            contentDescription = null,
            modifier = Modifier.size(15.dp)
        )
    }
    /**
     * The style is read from MaterialTheme during composition, so the hint follows whichever theme
     * is active.
     */
    internal val `lambda$-1860142054`: @Composable () -> Unit = {
        Text(
            text = "ابحث باسم السورة، رقمها، أو أي كلمة من الآيات...",
            style = MaterialTheme.typography.bodyMedium
        )
    }
    /**
     * Unlike the star, the search and clear icons carry content descriptions, so screen readers
     * announce them.
     */
    internal val `lambda$-1975849829`: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Rounded.Search,
            contentDescription = "بحث"
        )
    }
    internal val `lambda$2086869780`: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Rounded.Clear,
            contentDescription = "مسح البحث"
        )
    }
    /**
     * Adds 104.dp of blank vertical space as a list item; it has no width of its own.
     */
    internal val `lambda$404045233`: @Composable LazyItemScope.() -> Unit = {
        Spacer(modifier = Modifier.height(104.dp))
    }
}
