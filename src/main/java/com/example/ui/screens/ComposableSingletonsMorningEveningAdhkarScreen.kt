/*
 * Holds fixed composable content blocks for the adhkar screen as shared values. One adds 20 dp of
 * vertical padding inside a lazy list. One fills a row with a refresh icon, a 6 dp gap and an
 * Arabic label. The rest are separate 15 dp icons and short Arabic labels.
 */
package com.example.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.FormatListBulleted
import androidx.compose.material.icons.rounded.Refresh
import androidx.compose.material.icons.rounded.Style
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

object ComposableSingletonsMorningEveningAdhkarScreenKt {

    /**
     * The LazyItemScope receiver means this can only run as the content of a lazy list item.
     */
    internal val `lambda$-472083825`: @Composable LazyItemScope.() -> Unit = @Composable {
        Spacer(modifier = Modifier.height(20.dp))
    }

    internal val `lambda$789950527`: @Composable RowScope.() -> Unit = @Composable {
        // A null contentDescription marks the icon as decorative, so accessibility services
        // announce only the text beside it.
        Icon(
            imageVector = Icons.Rounded.Refresh,
            contentDescription = null,
            modifier = Modifier.size(16.dp),
        )
        Spacer(modifier = Modifier.width(6.dp))
        Text("إعادة قراءة الأذكار")
    }

    /**
     * This icon and the "القائمة" label are separate blocks, so a caller can place them in
     * different slots, such as an icon slot and a label slot.
     */
    internal val `lambda$67750659`: @Composable () -> Unit = @Composable {
        Icon(
            imageVector = Icons.Rounded.FormatListBulleted,
            contentDescription = null,
            modifier = Modifier.size(15.dp),
        )
    }

    internal val `lambda$568607040`: @Composable () -> Unit = @Composable {
        Text("القائمة")
    }

    /**
     * Pairs with the "تركيز" label below in the same icon-and-label way.
     */
    internal val `lambda$-886481268`: @Composable () -> Unit = @Composable {
        Icon(
            imageVector = Icons.Rounded.Style,
            contentDescription = null,
            modifier = Modifier.size(15.dp),
        )
    }

    internal val `lambda$414597129`: @Composable () -> Unit = @Composable {
        Text("تركيز")
    }
}
