/*
 * Three private composables draw parts of the surah list: a prompt row for reading from the start
 * of a juz, the empty-list message, and a framed surah number. The two ColumnScope extensions can
 * only be called from inside a Column. Colors are passed in or read from LocalNoorColors, and all
 * numbers are shown in Arabic-Indic digits through QuranSearchHelper.
 */
package com.example.ui.screens

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.rounded.MenuBook
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.drawscope.rotate
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.example.domain.engine.QuranSearchHelper
import com.example.domain.model.Surah
import com.example.ui.theme.LocalNoorColors
import com.example.ui.theme.NoorExtendedColors

/** Row offering to start reading from the first surah and ayah of the selected juz. */
@Composable
private fun ColumnScope.SurahProgressRow(surah: Surah, index: Int, colors: NoorExtendedColors, activeIndex: Int) {
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // activeIndex is shown as the juz number and index as the ayah number, both converted to
        // Arabic-Indic digits. weight(1f) gives the text all the width the icon leaves over, so
        // long surah names wrap instead of pushing the icon off the row.
        Text(
            text = "بدء القراءة من أول الجزء ${QuranSearchHelper.toArabicIndicDigits(activeIndex)}: ${surah.nameArabic} (آية ${QuranSearchHelper.toArabicIndicDigits(index)})",
            color = colors.goldPrimary,
            style = MaterialTheme.typography.labelLarge,
            modifier = Modifier.weight(1f)
        )
        // The icon is fixed at 20dp and always stays at the row's end. Its contentDescription
        // gives screen readers the action.
        Icon(
            imageVector = Icons.AutoMirrored.Rounded.MenuBook,
            contentDescription = "قراءة من بداية الجزء",
            tint = colors.goldPrimary,
            modifier = Modifier.size(20.dp)
        )
    }
}

/**
 * Shows a hint about the star button when the favorites filter gives an empty list; for every
 * other filter mode it reports that no surah matched the search.
 */
@Composable
private fun ColumnScope.EmptyStateText(colors: NoorExtendedColors, filterMode: QuranFilterMode) {
    Text(
        text = if (filterMode == QuranFilterMode.FAVORITES) {
            "لم تضف سوراً للمفضلة بعد. اضغط على نجمة أي سورة لإضافتها هنا."
        } else {
            "لم يُعثر على سورة مطابقة لبحثك."
        },
        color = colors.textSecondary,
        style = MaterialTheme.typography.bodyMedium,
        textAlign = TextAlign.Center,
        modifier = Modifier.fillMaxWidth()
    )
}

/** Surah number in Arabic-Indic digits, framed by two outlined squares, one turned by 45 degrees. */
@Composable
private fun SurahNumberMedallion(number: Int) {
    val colors = LocalNoorColors.current
    Box(
        contentAlignment = Alignment.Center,
        modifier = Modifier.size(48.dp)
    ) {
        Canvas(modifier = Modifier.fillMaxSize()) {
            // The side is 0.66 of the smaller dimension so the square still fits once turned. In
            // the 48dp box the side is about 31.7dp, and its diagonal, about 44.8dp, stays inside
            // 48dp.
            val side = size.minDimension * 0.66f
            val topLeft = Offset((size.width - side) / 2f, (size.height - side) / 2f)
            rotate(degrees = 0f) {
                drawRect(
                    color = colors.goldPrimary.copy(alpha = 0.55f),
                    topLeft = topLeft,
                    size = Size(side, side),
                    style = Stroke(width = 1.4.dp.toPx())
                )
            }
            // DrawScope.rotate pivots on the canvas center by default, so this square shares the
            // first one's center and the two together form an eight-pointed outline.
            rotate(degrees = 45f) {
                drawRect(
                    color = colors.goldPrimary.copy(alpha = 0.55f),
                    topLeft = topLeft,
                    size = Size(side, side),
                    style = Stroke(width = 1.4.dp.toPx())
                )
            }
        }
        // The Text comes after the Canvas in the Box, so it is drawn on top of the squares and
        // centered by contentAlignment.
        Text(
            text = QuranSearchHelper.toArabicIndicDigits(number),
            color = colors.goldPrimary,
            fontWeight = FontWeight.Bold,
            style = MaterialTheme.typography.labelLarge
        )
    }
}
