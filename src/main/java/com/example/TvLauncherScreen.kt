/*
 * Builds the TV home screen: a gradient backdrop with one vertically scrolling list holding a
 * title header, a resume card, a three-column grid of main sections and a row of utility tiles.
 * Every card reports a choice only by passing a fixed route string to onNavigate, so which screen
 * opens is decided by whoever supplies that callback. Focus is requested on the resume card once,
 * when the screen first enters composition, so remote-control navigation starts there. Each card
 * composable keeps its own focus flag, which drives its scale, background and border, so
 * highlighting needs no shared state. The favorites count from UserPreferencesState feeds both the
 * favorites badge and the resume card's text.
 */
package com.example

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.example.data.local.UserPreferencesState
import com.example.domain.engine.QuranSearchHelper
import com.example.ui.theme.amiriFontFamily
import com.example.ui.theme.LocalNoorColors

/**
 * Entry composable for the launcher; it reads favoriteSurahIds, lastReadSurahId and
 * lastReadAyahNumber from state, and turns every click into one onNavigate call with a route
 * string.
 */
@Composable
fun TvLauncherScreen(
    state: UserPreferencesState,
    onNavigate: (String) -> Unit
) {
    val colors = LocalNoorColors.current

    // Used both as the remember key for the main destinations and as the count shown on the resume
    // card, so both stay in step.
    val favoriteCount = state.favoriteSurahIds.size

    // Keyed on favoriteCount so the list, and with it the favorites badge text, is rebuilt only
    // when the number of favorites changes; a recomposition with the same count reuses the cached
    // list. The badge reads state.favoriteSurahIds directly, but its text depends only on the
    // set's size, so the key is enough to keep it current.
    val destinations = remember(favoriteCount) {
        listOf(
            TvDestination(
                id = "quran",
                title = "المصحف والسور",
                description = "القراءة المتصلة بالخط العثماني والتفسير",
                route = "quran",
                symbol = "۞",
                badge = "١١٤ سورة"
            ),
            TvDestination(
                id = "juz",
                title = "الأجزاء الثلاثون",
                description = "تصفح الأجزاء والانتقال الفوري لأول آية",
                route = "quran_juz",
                symbol = "◈",
                badge = "٣٠ جزءاً"
            ),
            TvDestination(
                id = "recitations",
                title = "التلاوات الصوتية",
                description = "استماع متصل بين السور بـ ٧ قراء وتتبع للآية",
                route = "quran_recitations",
                symbol = "♫",
                badge = "بث مباشر"
            ),
            TvDestination(
                id = "morning",
                title = "أذكار الصباح",
                description = "الأوراد والأذكار المأثورة لبداية اليوم",
                route = "adhkar_morning",
                symbol = "☀",
                badge = "حصن المسلم"
            ),
            TvDestination(
                id = "evening",
                title = "أذكار المساء",
                description = "تحصينات المساء والأدعية الثابتة",
                route = "adhkar_evening",
                symbol = "☾",
                badge = "المساء"
            ),
            TvDestination(
                id = "prayer_sleep",
                title = "أذكار الصلاة والنوم",
                description = "أذكار دبر الصلاة وسنن النوم",
                route = "adhkar_prayer",
                symbol = "❖",
                badge = "مأثورات"
            ),
            TvDestination(
                id = "dua",
                title = "الأدعية المأثورة",
                description = "جوامع الدعاء من الكتاب والسنة",
                route = "adhkar_dua",
                symbol = "✦",
                badge = "دعاء"
            ),
            TvDestination(
                id = "favorites",
                title = "المفضلة والأثر",
                description = "سورك المفضلة ومواضع التلاوة المحفوظة",
                route = "quran_favorites",
                symbol = "★",
                badge = if (state.favoriteSurahIds.isNotEmpty())
                    "${QuranSearchHelper.toArabicIndicDigits(state.favoriteSurahIds.size)} مفضلة"
                else
                    "محفوظات"
            ),
            TvDestination(
                id = "prayer",
                title = "المواقيت والقبلة",
                description = "مواقيت الصلوات الخمس واتجاه القبلة",
                route = "prayer",
                symbol = "◉",
                badge = "المواقيت"
            )
        )
    }

    // Remembered with no key, so this list is built once per composition lifetime and never reacts
    // to state changes.
    val utilityDestinations = remember {
        listOf(
            TvDestination(
                id = "sleep_direct",
                title = "أذكار النوم",
                description = "الأوراد الثابتة قبل المنام",
                route = "adhkar_sleep",
                symbol = "☽"
            ),
            TvDestination(
                id = "dhikr",
                title = "المسبحة والذكر",
                description = "التسبيح والاستغفار بتفاعل مريح",
                route = "dhikr",
                symbol = "✧"
            ),
            TvDestination(
                id = "journal_settings",
                title = "الورد والإعدادات",
                description = "خطوط القراءة والمظهر والتحديث",
                route = "settings",
                symbol = "⚙"
            )
        )
    }

    // Attached to the resume card further down through focusRequester, which is what makes that
    // card the first focused element.
    val requester = remember { FocusRequester() }
    LaunchedEffect(Unit) {
        // The effect runs once, because its key is Unit. runCatching keeps a failed focus request
        // from crashing the screen, for example one made before the card is attached; focus is
        // then left to the framework's default.
        runCatching { requester.requestFocus() }
    }

    // These labels only feed the resume card's text; the card's click sends the fixed route
    // "quran_resume", so the saved position itself is not carried by the click.
    val lastReadSurahLabel = QuranSearchHelper.toArabicIndicDigits(state.lastReadSurahId)
    val lastReadAyahLabel = QuranSearchHelper.toArabicIndicDigits(state.lastReadAyahNumber)

    // The gradient repeats skyTop at both ends with skyHorizon in the middle, so the brightest
    // band sits across the centre of the screen.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(
                Brush.linearGradient(
                    colors = listOf(
                        colors.skyTop,
                        colors.skyHorizon,
                        colors.skyTop
                    )
                )
            )
    ) {
        // All sections live in one LazyColumn, so up and down presses scroll between the header,
        // the resume card and the tile groups; the contentPadding keeps every card at least 54dp
        // from the side edges and 34dp from the top and bottom.
        LazyColumn(
            modifier = Modifier
                .fillMaxSize()
                .testTag("tv_launcher_list"),
            contentPadding = PaddingValues(horizontal = 54.dp, vertical = 34.dp),
            verticalArrangement = Arrangement.spacedBy(20.dp)
        ) {
            // The header row places the app title on one side and a pill with remote-control hints
            // on the other, because of SpaceBetween.
            item {
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Column(
                        verticalArrangement = Arrangement.spacedBy(6.dp)
                    ) {
                        Text(
                            text = "نُور الأَبَد",
                            color = colors.goldPrimary,
                            fontWeight = FontWeight.Bold,
                            style = MaterialTheme.typography.displayMedium.copy(fontFamily = amiriFontFamily)
                        )
                        Text(
                            text = "واحة القرآن الكريم والأذكار والتلاوات • واجهة الشاشة الذكية",
                            color = colors.textPrimary,
                            style = MaterialTheme.typography.titleMedium
                        )
                    }

                    Surface(
                        shape = CircleShape,
                        color = colors.glassSurface,
                        modifier = Modifier.border(1.dp, colors.glassBorder, CircleShape)
                    ) {
                        Text(
                            text = "↑ ↓ ← → للتنقل • OK للاختيار • Back للرجوع",
                            color = colors.goldSoft,
                            style = MaterialTheme.typography.labelLarge,
                            modifier = Modifier.padding(horizontal = 18.dp, vertical = 10.dp)
                        )
                    }
                }
            }

            // The only card wired to the FocusRequester; if the modifier were removed, the initial
            // requestFocus would fail and be swallowed by runCatching.
            item {
                TvResumeHeroCard(
                    modifier = Modifier
                        .fillMaxWidth()
                        .focusRequester(requester)
                        .testTag("tv_resume_card"),
                    surahLabel = lastReadSurahLabel,
                    ayahLabel = lastReadAyahLabel,
                    favoriteCount = favoriteCount,
                    onClick = { onNavigate("quran_resume") }
                )
            }

            // The whole grid is one lazy item, so all its rows are composed together rather than
            // lazily one row at a time.
            item {
                Column(
                    verticalArrangement = Arrangement.spacedBy(14.dp)
                ) {
                    Text(
                        text = "الأقسام الرئيسية للقرآن والأذكار",
                        color = colors.goldPrimary,
                        fontWeight = FontWeight.Bold,
                        style = MaterialTheme.typography.titleLarge
                    )

                    // Splits the destinations into rows of at most three; with the nine entries
                    // this gives three full rows. If the count were eight, the rows would be 3, 3
                    // and 2, and because each card takes weight(1f) the last two would each
                    // stretch to half the row width.
                    destinations.chunked(3).forEach { rowDestinations ->
                        Row(
                            modifier = Modifier.fillMaxWidth(),
                            horizontalArrangement = Arrangement.spacedBy(16.dp),
                            verticalAlignment = Alignment.Top
                        ) {
                            // Each card captures its own destination, so a click always sends that
                            // card's route.
                            rowDestinations.forEach { destination ->
                                TvDestinationCard(
                                    destination = destination,
                                    modifier = Modifier
                                        .weight(1f)
                                        .height(148.dp),
                                    onClick = { onNavigate(destination.route) }
                                )
                            }
                        }
                    }
                }
            }

            // The utility tiles are shorter (118dp against 148dp) and sit in a single row with no
            // chunking, so every entry in utilityDestinations shares one row equally.
            item {
                Column(
                    verticalArrangement = Arrangement.spacedBy(12.dp)
                ) {
                    Text(
                        text = "أدوات ومراجع إضافية",
                        color = colors.textSecondary,
                        fontWeight = FontWeight.SemiBold,
                        style = MaterialTheme.typography.titleMedium
                    )

                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.spacedBy(16.dp),
                        verticalAlignment = Alignment.Top
                    ) {
                        utilityDestinations.forEach { destination ->
                            TvDestinationCard(
                                destination = destination,
                                modifier = Modifier
                                    .weight(1f)
                                    .height(118.dp),
                                onClick = { onNavigate(destination.route) }
                            )
                        }
                    }
                }
            }
        }
    }
}

/**
 * Wide card that resumes reading; it shows the last surah and ayah labels and the favorites count,
 * and only reports the click to its caller.
 */
@Composable
private fun TvResumeHeroCard(
    surahLabel: String,
    ayahLabel: String,
    favoriteCount: Int,
    modifier: Modifier = Modifier,
    onClick: () -> Unit
) {
    val colors = LocalNoorColors.current
    // Set from onFocusChanged below and read by the scale animation, background and border, so one
    // focus event restyles the whole card.
    var focused by remember { mutableStateOf(false) }
    // Animates between 1.0 and 1.015 rather than jumping, so focus moves look smooth; the hero
    // card grows less than the tiles (1.03), presumably because it is much wider.
    val scale by animateFloatAsState(
        targetValue = if (focused) 1.015f else 1.0f,
        label = "tv_resume_scale"
    )

    // Modifier order matters here: graphicsLayer comes first, so the border and background scale
    // too; onFocusChanged sits before clickable so it observes the focus state of the clickable's
    // focus target; clip precedes background so the fill takes the rounded shape; padding comes
    // after clickable, so the padded area still responds to clicks.
    Row(
        modifier = modifier
            .graphicsLayer {
                scaleX = scale
                scaleY = scale
            }
            .onFocusChanged { focused = it.isFocused }
            .clip(RoundedCornerShape(24.dp))
            .background(
                if (focused) colors.emeraldSoftContainer else colors.goldPrimary.copy(alpha = 0.14f)
            )
            .border(
                width = if (focused) 3.dp else 1.5.dp,
                color = if (focused) colors.goldPrimary else colors.goldPrimary.copy(alpha = 0.48f),
                shape = RoundedCornerShape(24.dp)
            )
            .clickable(onClick = onClick)
            .padding(horizontal = 28.dp, vertical = 20.dp),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // weight(1f) lets the text column take all width left over after the play circle and
        // spacer, so long labels never push the circle off the card.
        Column(
            modifier = Modifier.weight(1f),
            verticalArrangement = Arrangement.spacedBy(4.dp)
        ) {
            Text(
                text = "متابعة آخر قراءة وتلاوة متصلة",
                color = colors.goldPrimary,
                fontWeight = FontWeight.Bold,
                style = MaterialTheme.typography.titleLarge
            )
            Text(
                text = "السورة رقم $surahLabel • الآية $ayahLabel • السور المفضلة: ${QuranSearchHelper.toArabicIndicDigits(favoriteCount)}",
                color = colors.textPrimary,
                style = MaterialTheme.typography.bodyLarge
            )
        }

        // Fixed gap so the text column, which expands by weight, cannot touch the play circle.
        Spacer(modifier = Modifier.width(16.dp))

        Surface(
            shape = CircleShape,
            color = colors.goldPrimary
        ) {
            Text(
                text = "▶",
                color = colors.onGoldAction,
                fontWeight = FontWeight.Bold,
                textAlign = TextAlign.Center
            )
        }
    }
}

/**
 * Tile used for both the main grid and the utility row; the caller fixes its width share and
 * height, and the tile handles its own focus styling.
 */
@Composable
private fun TvDestinationCard(
    destination: TvDestination,
    modifier: Modifier = Modifier,
    onClick: () -> Unit
) {
    val colors = LocalNoorColors.current
    // Local to each tile, so only the tile that has focus is highlighted; no other tile needs to
    // be told when focus moves away.
    var focused by remember { mutableStateOf(false) }
    // graphicsLayer scaling does not change the measured size, so neighbours do not move. For a
    // 148dp tile, 3% adds about 4.4dp, roughly 2.2dp on each side, which fits inside the 16dp gap
    // between cards without overlapping them.
    val scale by animateFloatAsState(
        targetValue = if (focused) 1.03f else 1.0f,
        label = "tv_card_scale"
    )

    // SpaceBetween pins the symbol row to the top and the title block to the bottom, whatever
    // height the caller gives the tile.
    Column(
        modifier = modifier
            .graphicsLayer {
                scaleX = scale
                scaleY = scale
            }
            .onFocusChanged { focused = it.isFocused }
            .clip(RoundedCornerShape(22.dp))
            .background(
                if (focused) colors.emeraldSoftContainer else colors.glassSurface
            )
            .border(
                width = if (focused) 3.dp else 1.dp,
                color = if (focused) colors.goldPrimary else colors.glassBorder,
                shape = RoundedCornerShape(22.dp)
            )
            .clickable(onClick = onClick)
            .testTag("tv_tile_${destination.id}")
            .padding(horizontal = 20.dp, vertical = 16.dp),
        verticalArrangement = Arrangement.SpaceBetween
    ) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text(
                text = destination.symbol,
                color = colors.goldSoft,
                fontSize = 26.sp,
                fontWeight = FontWeight.Bold
            )

            // The badge pill is drawn only when badge is non-null; otherwise the symbol stands
            // alone at the row's start.
            destination.badge?.let { badge ->
                Surface(
                    shape = CircleShape,
                    color = colors.goldPrimary.copy(alpha = 0.16f)
                ) {
                    Text(
                        text = badge,
                        color = colors.goldPrimary,
                        fontWeight = FontWeight.SemiBold,
                        style = MaterialTheme.typography.labelMedium,
                        modifier = Modifier.padding(horizontal = 10.dp, vertical = 4.dp)
                    )
                }
            }
        }

        Column(
            verticalArrangement = Arrangement.spacedBy(3.dp)
        ) {
            // One line with an ellipsis keeps the title from growing the tile past the height its
            // caller set.
            Text(
                text = destination.title,
                color = colors.textPrimary,
                fontWeight = FontWeight.Bold,
                style = MaterialTheme.typography.titleLarge,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis
            )
            // Capped at two lines so that, together with the one-line title, the text block stays
            // within the fixed tile height.
            Text(
                text = destination.description,
                color = colors.textSecondary,
                style = MaterialTheme.typography.bodyMedium,
                maxLines = 2,
                overflow = TextOverflow.Ellipsis
            )
        }
    }
}
