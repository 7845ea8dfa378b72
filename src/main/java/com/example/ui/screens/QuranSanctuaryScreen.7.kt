/*
 * Shows a modal bottom sheet listing the curated reciters with favorites moved to the top, and
 * reports taps back through callbacks. The caller owns the selected id and the favorite set; this
 * code only reads them and reports selections, star toggles and dismissal. The list reorders once
 * the caller passes an updated favorite set. Two small helpers write new values into Compose state
 * holders.
 */
package com.example.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.example.data.local.CuratedQuranData
import com.example.domain.model.Reciter
import com.example.ui.theme.localNoorColors

@Composable
private fun ReciterSelectionSheet(
    selectedReciterId: String,
    favoriteReciterIds: Set<String>,
    onReciterSelected: (Reciter) -> Unit,
    onToggleFavorite: (String) -> Unit,
    onDismiss: () -> Unit
) {
    val colors = localNoorColors.current
    // Favorites first; the stable sort keeps the curated order within each group.
    val sortedReciters = remember(favoriteReciterIds) {
        CuratedQuranData.reciters.sortedWith(
            compareByDescending<Reciter> { it.id in favoriteReciterIds }
        )
    }

    ModalBottomSheet(
        onDismissRequest = onDismiss,
        containerColor = MaterialTheme.colorScheme.surface
    ) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 20.dp, vertical = 12.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp)
        ) {
            Text("اختيار القارئ والمفضلة", color = colors.textPrimary, style = MaterialTheme.typography.headlineMedium)
            Text(
                text = "اضغط على النجمة لحفظ قرائك المفضلين للوصول السريع، مع بث خارجي مباشر لتلاوات القراء.",
                color = colors.textSecondary,
                style = MaterialTheme.typography.bodyMedium
            )
            // Capped at 420dp so a long list scrolls inside the sheet instead of stretching it.
            LazyColumn(
                modifier = Modifier
                    .fillMaxWidth()
                    .heightIn(max = 420.dp),
                contentPadding = PaddingValues(bottom = 20.dp),
                verticalArrangement = Arrangement.spacedBy(10.dp)
            ) {
                // Keying by id lets rows keep their identity when a star toggle moves them; ids
                // must be unique, since duplicate keys make LazyColumn throw.
                items(sortedReciters, key = { it.id }) { reciter ->
                    ReciterItem(
                        reciter = reciter,
                        selected = selectedReciterId == reciter.id,
                        favorited = reciter.id in favoriteReciterIds,
                        onClick = { onReciterSelected(reciter) },
                        onToggleFavorite = { onToggleFavorite(reciter.id) },
                        colors = colors
                    )
                }
            }
        }
    }
}

/**
 * Writes through the MutableState so composables reading it recompose.
 */
private fun setFilterMode(state: MutableState<QuranFilterMode>, value: QuranFilterMode) {
    state.value = value
}

/**
 * Uses intValue so the int is stored without boxing.
 */
private fun setIntValue(state: MutableIntState, value: Int) {
    state.intValue = value
}
