/*
 * Shows a modal bottom sheet where the user picks one of the ShareCardThemeStyle entries, sees a
 * live preview of the share card in that style's colours, and confirms to share it as an image.
 * The only state is the selected style, held in a remembered Compose state variable. Chip clicks
 * write that state. Each write recomposes both the chip row and the preview, which read their
 * colours from the same style's fields. The confirm button passes the payload and the currently
 * selected style to ShareCardBitmapRenderer.shareCardImage and then calls onDismiss, so the
 * rendered image uses the same style the preview shows.
 */
package com.example.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.BorderStroke
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.AutoAwesome
import androidx.compose.material.icons.rounded.Share
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.FilterChip
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FilterChipDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.minimumInteractiveComponentSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.example.domain.engine.ShareCardBitmapRenderer
import com.example.domain.engine.ShareCardPayload
import com.example.domain.engine.ShareCardThemeStyle
import com.example.ui.theme.LocalNoorColors
import com.example.ui.theme.amiriFontFamily

/**
 * The caller owns visibility: the sheet calls onDismiss on a swipe or scrim tap and after a share,
 * and the caller is expected to stop composing it then. The payload is only read, never changed.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ShareCardDesignerSheet(
    payload: ShareCardPayload,
    onDismiss: () -> Unit
) {
    // Captured during composition so the button's click lambda, which runs outside composition,
    // can still pass a Context to the renderer.
    val context = LocalContext.current
    val colors = LocalNoorColors.current
    // remember has no key, so the starting style is chosen from the theme only the first time the
    // sheet is composed. Later theme changes do not reset a choice the user already made. A
    // sacred-night theme starts on SACRED_NIGHT and any other theme starts on MORNING_LIGHT.
    var selectedStyle by remember {
        mutableStateOf(
            if (colors.isSacredNight) ShareCardThemeStyle.SACRED_NIGHT else ShareCardThemeStyle.MORNING_LIGHT
        )
    }

    ModalBottomSheet(
        onDismissRequest = onDismiss,
        containerColor = MaterialTheme.colorScheme.surface
    ) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 20.dp, vertical = 10.dp),
            verticalArrangement = Arrangement.spacedBy(14.dp)
        ) {
            Row(
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(8.dp)
            ) {
                Icon(
                    imageVector = Icons.Rounded.AutoAwesome,
                    contentDescription = null,
                    tint = colors.goldPrimary
                )
                Text(
                    text = "مصمّم البطاقة النورانية",
                    color = colors.textPrimary,
                    fontWeight = FontWeight.Bold,
                    style = MaterialTheme.typography.headlineSmall
                )
            }

            // Top alignment keeps the chips lined up at their top edge even if a label's height
            // differs.
            Row(
                verticalAlignment = Alignment.Top,
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                modifier = Modifier.fillMaxWidth()
            ) {
                // One chip per enum entry, in declaration order, so adding an entry adds a chip
                // with no other change here. Only the chip whose style equals selectedStyle is
                // shown as selected.
                ShareCardThemeStyle.entries.forEach { style ->
                    val selected = selectedStyle == style
                    FilterChip(
                        onClick = { selectedStyle = style },
                        selected = selected,
                        label = {
                            Text(
                                text = style.labelArabic,
                                style = MaterialTheme.typography.labelMedium
                            )
                        },
                        modifier = Modifier.testTag("share_style_${style.name}"),
                        colors = FilterChipDefaults.filterChipColors(
                            selectedContainerColor = colors.goldPrimary.copy(alpha = 0.2f),
                            selectedLabelColor = colors.goldPrimary
                        )
                    )
                }
            }

            // These values are rebuilt on every recomposition from the selected style's colour
            // fields, so the preview follows each chip click at once.
            val previewBrush = Brush.verticalGradient(
                colors = listOf(
                    Color(selectedStyle.bgTop),
                    Color(selectedStyle.bgBottom)
                )
            )
            val previewGold = Color(selectedStyle.accentGold)
            val previewText = Color(selectedStyle.textPrimary)
            val previewSecondary = Color(selectedStyle.textSecondary)

            // The Surface colour is transparent so it does not paint over the gradient drawn by
            // the modifier. The clip comes before background so the gradient is cut to the same
            // 24dp rounded corners as the border.
            Surface(
                shape = RoundedCornerShape(24.dp),
                color = Color.Transparent,
                border = BorderStroke(1.5.dp, previewGold.copy(alpha = 0.6f)),
                modifier = Modifier
                    .fillMaxWidth()
                    .clip(RoundedCornerShape(24.dp))
                    .background(brush = previewBrush)
                    .testTag("share_card_preview")
            ) {
                // Padding, then border, then padding again draws an inner frame inset 10dp from
                // the card edge. The text then sits 18dp from that frame at the sides and 22dp
                // from it at the top and bottom.
                Box(
                    modifier = Modifier
                        .padding(10.dp)
                        .border(
                            width = 0.8.dp,
                            color = previewGold.copy(alpha = 0.35f),
                            shape = RoundedCornerShape(18.dp)
                        )
                        .padding(horizontal = 18.dp, vertical = 22.dp),
                    contentAlignment = Alignment.TopStart
                ) {
                    Column(
                        modifier = Modifier.fillMaxWidth(),
                        verticalArrangement = Arrangement.spacedBy(10.dp),
                        horizontalAlignment = Alignment.CenterHorizontally
                    ) {
                        Text(
                            text = payload.categoryLabel,
                            color = previewGold,
                            fontWeight = FontWeight.Bold,
                            style = MaterialTheme.typography.labelLarge
                        )
                        Text(
                            text = payload.mainTextArabic,
                            color = previewText,
                            style = MaterialTheme.typography.titleLarge.copy(
                                fontFamily = amiriFontFamily
                            ),
                            textAlign = TextAlign.Center
                        )
                        // When reflectionHint is null no Text is emitted, so the column adds no
                        // 10dp gap for it and the attribution moves up.
                        payload.reflectionHint?.let { hint ->
                            Text(
                                text = hint,
                                color = previewSecondary,
                                style = MaterialTheme.typography.bodySmall,
                                textAlign = TextAlign.Center
                            )
                        }
                        Text(
                            text = payload.attributionArabic,
                            color = previewGold,
                            style = MaterialTheme.typography.labelMedium,
                            fontWeight = FontWeight.SemiBold,
                            textAlign = TextAlign.Center
                        )
                        // Fixed Arabic footer, drawn at 80% of the secondary colour's alpha so it
                        // reads lighter than the hint text.
                        Text(
                            text = "نُور الأَبَد",
                            color = previewSecondary.copy(alpha = 0.8f),
                            style = MaterialTheme.typography.labelSmall
                        )
                    }
                }
            }

            // The share call comes before onDismiss so it uses this composition's context and
            // selectedStyle before the sheet leaves the screen.
            Button(
                onClick = {
                    ShareCardBitmapRenderer.shareCardImage(
                        context = context,
                        payload = payload,
                        style = selectedStyle
                    )
                    onDismiss()
                },
                modifier = Modifier
                    .fillMaxWidth()
                    .minimumInteractiveComponentSize()
                    .testTag("confirm_share_card_button"),
                shape = CircleShape,
                contentPadding = PaddingValues(horizontal = 0.dp, vertical = 14.dp),
                colors = ButtonDefaults.buttonColors(
                    containerColor = colors.goldPrimary,
                    contentColor = MaterialTheme.colorScheme.onPrimary
                )
            ) {
                Icon(imageVector = Icons.Rounded.Share, contentDescription = null)
                Spacer(Modifier.width(8.dp))
                Text("مشاركة البطاقة كصورة")
            }

            // Together with the column's 14dp spacing this leaves a 28dp gap under the button
            // before the sheet's bottom edge.
            Spacer(Modifier.height(14.dp))
        }
    }
}
