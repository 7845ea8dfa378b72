/*
 * Renders the body of an animated-visibility block for one knowledge entry: a full-width column
 * with 10 dp of top spacing, then a rounded, bordered surface that wraps
 * SanctuaryCardDetails. The class is itself a composable function of
 * AnimatedVisibilityScope, so an instance can be passed wherever such a content lambda is
 * expected. The scope argument is never read, and the entry and colors come only from the
 * constructor.
 */
package com.example.ui.screens

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.example.domain.model.KnowledgeEntry
import com.example.ui.theme.NoorExtendedColors

class KnowledgeCardVisibilityContent(
    private val noorColors: NoorExtendedColors,
    private val entry: KnowledgeEntry,
) : @Composable (AnimatedVisibilityScope) -> Unit {
    @Composable
    override fun invoke(
        scope: AnimatedVisibilityScope,
    ) {
        val noorColors = noorColors

        val entry = entry

        Column(
            modifier = Modifier.fillMaxWidth(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            Spacer(modifier = Modifier.height(10.dp))
            // The background color is drawn at 45% opacity, so whatever lies behind shows through,
            // and the 14 dp rounded shape gets a thin 0.75 dp subtleDivider outline.
            Surface(
                shape = RoundedCornerShape(14.dp),
                color = MaterialTheme.colorScheme.background.copy(alpha = 0.45f),
                border = BorderStroke(
                    width = 0.75.dp,
                    color = noorColors.subtleDivider,
                ),
            ) {
                SanctuaryCardDetails(
                    entry = entry,
                    colors = noorColors,
                )
            }
        }
    }
}
