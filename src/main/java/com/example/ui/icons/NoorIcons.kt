/*
 * Builds a set of 24 by 24 vector icons from path commands, each built once and then reused. Every
 * icon property runs an ImageVector.Builder inside a lazy initializer, adds paths in painting
 * order and calls build(), so the first read pays the construction cost and later reads return the
 * same ImageVector. All paths paint in white and differ only in alpha: a faint filled body under a
 * full-alpha stroke, then a near-opaque accent added last so it sits on top. The icons share
 * nothing except these drawing conventions.
 */
package com.example.ui.icons

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.StrokeJoin
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.graphics.vector.path
import androidx.compose.ui.unit.dp

/**
 * Builds named ImageVector icons on a 24 by 24 dp canvas whose viewport matches it, so one path
 * unit equals one dp.
 */
private fun noorVector(
    name: String,
    block: ImageVector.Builder.() -> Unit
): ImageVector {
    return ImageVector.Builder(
        name = name,
        defaultWidth = 24.dp,
        defaultHeight = 24.dp,
        viewportWidth = 24f,
        viewportHeight = 24f
    ).apply(block).build()
}

/**
 * Each property uses a 24-unit viewport with a 24.dp default size, so one path unit is one dp at
 * default size and a coordinate such as 2.8 sits 2.8 dp inside the edge. The lazy delegate's
 * default mode is synchronized, so concurrent first reads still build each icon only once.
 */
object NoorIcons {

    /**
     * Arch with a four-pointed star inside it; the star is painted over the arch because paths
     * render in the order they are added.
     */
    val portalMihrab: ImageVector by lazy {
        ImageVector.Builder(
            name = "NoorPortalMihrab",
            defaultWidth = 24.dp,
            defaultHeight = 24.dp,
            viewportWidth = 24f,
            viewportHeight = 24f
        ).apply {
            // Pairing the 0.18 fill with a full-alpha stroke gives a faint body with a solid rim;
            // dropping the fill leaves only the outline.
            path(
                fill = SolidColor(Color.White),
                fillAlpha = 0.18f,
                stroke = SolidColor(Color.White),
                strokeLineWidth = 1.75f,
                strokeLineCap = StrokeCap.Round,
                strokeLineJoin = StrokeJoin.Round
            ) {
                moveTo(5f, 20.5f)
                verticalLineTo(12f)
                // The two cubics meet at the apex (12, 3.2) and mirror each other about x = 12:
                // control x values 7.8 and 16.2 are both 4.2 from the centre line, so edits must
                // be made in pairs to keep the arch symmetric.
                curveTo(5f, 8.2f, 7.8f, 5.2f, 12f, 3.2f)
                curveTo(16.2f, 5.2f, 19f, 8.2f, 19f, 12f)
                verticalLineTo(20.5f)
                // close() draws the straight base from (19, 20.5) back to the start at (5, 20.5),
                // which seals the region the fill covers.
                close()
            }
            // No stroke is given, so the star is a pure fill at 0.92 alpha.
            path(
                fill = SolidColor(Color.White),
                fillAlpha = 0.92f
            ) {
                // The tips sit 4 units from the star's centre (12, 12.6), at top 8.6, bottom 16.6,
                // left 8 and right 16, while the waist points lie only 1.15 off centre on each
                // axis, which makes the points thin.
                moveTo(12f, 8.6f)
                lineTo(13.15f, 11.45f)
                lineTo(16f, 12.6f)
                lineTo(13.15f, 13.75f)
                lineTo(12f, 16.6f)
                lineTo(10.85f, 13.75f)
                lineTo(8f, 12.6f)
                lineTo(10.85f, 11.45f)
                close()
            }
        }.build()
    }

    /**
     * Open book: page outline first, then a spine and text lines, then a bookmark ribbon painted
     * over the right page.
     */
    val mushafOpen: ImageVector by lazy {
        ImageVector.Builder(
            name = "NoorMushafOpen",
            defaultWidth = 24.dp,
            defaultHeight = 24.dp,
            viewportWidth = 24f,
            viewportHeight = 24f
        ).apply {
            path(
                fill = SolidColor(Color.White),
                fillAlpha = 0.18f,
                stroke = SolidColor(Color.White),
                strokeLineWidth = 1.7f,
                strokeLineCap = StrokeCap.Round,
                strokeLineJoin = StrokeJoin.Round
            ) {
                // Both edges sag toward the spine: the top goes from y 6.4 at the outer corners to
                // 7.6 at x = 12, and the bottom from 18.6 to 19.6.
                moveTo(3.2f, 6.4f)
                curveTo(6.2f, 5.4f, 9.4f, 5.8f, 12f, 7.6f)
                curveTo(14.6f, 5.8f, 17.8f, 5.4f, 20.8f, 6.4f)
                verticalLineTo(18.6f)
                curveTo(17.8f, 17.5f, 14.6f, 17.9f, 12f, 19.6f)
                curveTo(9.4f, 17.9f, 6.2f, 17.5f, 3.2f, 18.6f)
                close()
            }
            // Stroke-only path with several open subpaths; each moveTo starts a new line that is
            // not joined to the previous one, and nothing is filled.
            path(
                stroke = SolidColor(Color.White),
                strokeLineWidth = 1.55f,
                strokeLineCap = StrokeCap.Round,
                strokeLineJoin = StrokeJoin.Miter
            ) {
                // The spine runs from 7.8 to 19.4, so even with round caps of half-width 0.775 its
                // ends fall inside the outline's 1.7-wide stroke at the valleys 7.6 and 19.6.
                moveTo(12f, 7.8f)
                verticalLineTo(19.4f)
                // Two text lines on the left page and one on the right; the right curve from
                // (14.1, 10.6) to (17.8, 10.2) is the mirror about x = 12 of the left curve from
                // 6.2 to 9.9.
                moveTo(6.2f, 10.2f)
                curveTo(7.7f, 9.9f, 9f, 10.1f, 9.9f, 10.6f)
                moveTo(6.2f, 13.4f)
                curveTo(7.7f, 13.1f, 9f, 13.3f, 9.9f, 13.8f)
                moveTo(14.1f, 10.6f)
                curveTo(15f, 10.1f, 16.3f, 9.9f, 17.8f, 10.2f)
            }
            path(
                fill = SolidColor(Color.White),
                fillAlpha = 0.9f
            ) {
                // Ribbon 2.4 wide from y 6.1 down to 12.2; the lineTo to (16.4, 10.9) cuts a V
                // notch 1.3 deep into its tail.
                moveTo(15.2f, 6.1f)
                horizontalLineTo(17.6f)
                verticalLineTo(12.2f)
                lineTo(16.4f, 10.9f)
                lineTo(15.2f, 12.2f)
                close()
            }
        }.build()
    }

    /**
     * Octagonal frame with a needle; the frame's vertices lie 9.2 from the centre on the axes and
     * 6.5 along each axis on the diagonals.
     */
    val qiblaCompass: ImageVector by lazy {
        ImageVector.Builder(
            name = "NoorQiblaCompass",
            defaultWidth = 24.dp,
            defaultHeight = 24.dp,
            viewportWidth = 24f,
            viewportHeight = 24f
        ).apply {
            // Butt caps and miter joins keep the octagon's corners sharp, unlike the round joins
            // of the arch shapes.
            path(
                fill = SolidColor(Color.White),
                fillAlpha = 0.14f,
                stroke = SolidColor(Color.White),
                strokeLineWidth = 1.7f,
                strokeLineCap = StrokeCap.Butt,
                strokeLineJoin = StrokeJoin.Miter
            ) {
                moveTo(12f, 2.8f)
                lineTo(18.5f, 5.5f)
                lineTo(21.2f, 12f)
                lineTo(18.5f, 18.5f)
                lineTo(12f, 21.2f)
                lineTo(5.5f, 18.5f)
                lineTo(2.8f, 12f)
                lineTo(5.5f, 5.5f)
                close()
            }
            path(
                fill = SolidColor(Color.White),
                fillAlpha = 0.9f
            ) {
                // The needle is point-symmetric about (12, 12): opposite vertices sum to 24 on
                // each axis, e.g. (14.8, 7.6) with (9.2, 16.4) and (13.2, 13.6) with (10.8, 10.4),
                // so the diamond stays centred and tilts toward the upper right.
                moveTo(14.8f, 7.6f)
                lineTo(13.2f, 13.6f)
                lineTo(9.2f, 16.4f)
                lineTo(10.8f, 10.4f)
                close()
            }
        }.build()
    }

    /**
     * Prayer beads: a half-alpha guide circle, eight filled beads around it and a ring in the
     * middle.
     */
    val tasbihRosary: ImageVector by lazy {
        ImageVector.Builder(
            name = "NoorTasbihRosary",
            defaultWidth = 24.dp,
            defaultHeight = 24.dp,
            viewportWidth = 24f,
            viewportHeight = 24f
        ).apply {
            path(
                stroke = SolidColor(Color.White),
                strokeAlpha = 0.5f,
                strokeLineWidth = 1.4f,
                strokeLineCap = StrokeCap.Butt,
                strokeLineJoin = StrokeJoin.Miter
            ) {
                // A full circle made of two half-arcs, from the top (12, 4.5) to the bottom (12,
                // 19.5) and back. The chord is 15, exactly twice the radius 7.5, so each arc is a
                // true semicircle; the same sweep flag on both makes the second half continue
                // around instead of retracing the first.
                moveTo(12f, 4.5f)
                arcTo(7.5f, 7.5f, 0f, true, false, 12f, 19.5f)
                arcTo(7.5f, 7.5f, 0f, true, false, 12f, 4.5f)
            }

            // Bead centres as (x, y) pairs, each about 7.8 from (12, 12); e.g. (17.5, 6.5) is 5.5
            // off on both axes, so the beads sit just outside the 7.5 guide circle and overlap it.
            val beads = listOf(
                12f to 4.2f,
                17.5f to 6.5f,
                19.8f to 12f,
                17.5f to 17.5f,
                12f to 19.8f,
                6.5f to 17.5f,
                4.2f to 12f,
                6.5f to 6.5f
            )

            // Each bead becomes its own path; the Pair is destructured into cx and cy and drawn
            // with the same two-half-arc method at radius 1.55, so the first bead spans y 2.65 to
            // 5.75.
            beads.forEach { (cx, cy) ->
                path(
                    fill = SolidColor(Color.White),
                    fillAlpha = 0.92f
                ) {
                    moveTo(cx, cy - 1.55f)
                    arcTo(1.55f, 1.55f, 0f, true, false, cx, cy + 1.55f)
                    arcTo(1.55f, 1.55f, 0f, true, false, cx, cy - 1.55f)
                }
            }

            // Centre ring of radius 2.4, drawn after the beads, with the same
            // faint-fill-plus-stroke body style as the other icons.
            path(
                fill = SolidColor(Color.White),
                fillAlpha = 0.25f,
                stroke = SolidColor(Color.White),
                strokeLineWidth = 1.5f,
                strokeLineCap = StrokeCap.Butt,
                strokeLineJoin = StrokeJoin.Miter
            ) {
                moveTo(12f, 9.6f)
                arcTo(2.4f, 2.4f, 0f, true, false, 12f, 14.4f)
                arcTo(2.4f, 2.4f, 0f, true, false, 12f, 9.6f)
            }
        }.build()
    }

    /**
     * Sun rising over a horizon: a half-disc, two horizon lines and three rays.
     */
    val adhkarSunrise: ImageVector by lazy {
        ImageVector.Builder(
            name = "NoorAdhkarSunrise",
            defaultWidth = 24.dp,
            defaultHeight = 24.dp,
            viewportWidth = 24f,
            viewportHeight = 24f
        ).apply {
            path(
                fill = SolidColor(Color.White),
                fillAlpha = 0.22f,
                stroke = SolidColor(Color.White),
                strokeLineWidth = 1.7f,
                strokeLineCap = StrokeCap.Round,
                strokeLineJoin = StrokeJoin.Miter
            ) {
                // The chord from (7, 15.5) to (17, 15.5) is 10, twice the radius 5, so this is an
                // exact semicircle; with the sweep flag set it runs clockwise on screen, up over
                // (12, 10.5), and close() adds the flat bottom edge.
                moveTo(7f, 15.5f)
                arcTo(5f, 5f, 0f, false, true, 17f, 15.5f)
                close()
            }
            // The horizon at y 18.2 spans 17 units and the one at 20.8 spans 9.6. The rays end at
            // y 7.1 and 8.8, outside the sun's radius of 5 around (12, 15.5); e.g. (8.1, 8.8) is
            // about 7.75 from that centre.
            path(
                stroke = SolidColor(Color.White),
                strokeLineWidth = 1.75f,
                strokeLineCap = StrokeCap.Round,
                strokeLineJoin = StrokeJoin.Miter
            ) {
                moveTo(3.5f, 18.2f)
                horizontalLineTo(20.5f)
                moveTo(7.2f, 20.8f)
                horizontalLineTo(16.8f)
                moveTo(12f, 4.2f)
                verticalLineTo(7.1f)
                moveTo(6.1f, 6.8f)
                lineTo(8.1f, 8.8f)
                moveTo(17.9f, 6.8f)
                lineTo(15.9f, 8.8f)
            }
        }.build()
    }

    /**
     * Rounded slab with two lines under it and a dot on its face.
     */
    val floatingIsle: ImageVector by lazy {
        ImageVector.Builder(
            name = "NoorFloatingIsle",
            defaultWidth = 24.dp,
            defaultHeight = 24.dp,
            viewportWidth = 24f,
            viewportHeight = 24f
        ).apply {
            path(
                fill = SolidColor(Color.White),
                fillAlpha = 0.22f,
                stroke = SolidColor(Color.White),
                strokeLineWidth = 1.7f,
                strokeLineCap = StrokeCap.Round,
                strokeLineJoin = StrokeJoin.Round
            ) {
                // Stadium shape with half-round ends of radius 3.8 (4.2 to 8 across; 5.4 to 13
                // tall, half of 7.6). Each quarter is a cubic whose control offset 2.1 is 0.55 of
                // the radius, the usual cubic approximation of a quarter circle.
                moveTo(4.2f, 9.2f)
                curveTo(4.2f, 7.1f, 5.9f, 5.4f, 8f, 5.4f)
                horizontalLineTo(16f)
                curveTo(18.1f, 5.4f, 19.8f, 7.1f, 19.8f, 9.2f)
                curveTo(19.8f, 11.3f, 18.1f, 13f, 16f, 13f)
                horizontalLineTo(8f)
                curveTo(5.9f, 13f, 4.2f, 11.3f, 4.2f, 9.2f)
                close()
            }
            path(
                stroke = SolidColor(Color.White),
                strokeLineWidth = 1.65f,
                strokeLineCap = StrokeCap.Round,
                strokeLineJoin = StrokeJoin.Miter
            ) {
                // The lower line is shorter (5.6 against 11), and both are centred on x = 12.
                moveTo(6.5f, 16.5f)
                horizontalLineTo(17.5f)
                moveTo(9.2f, 19.6f)
                horizontalLineTo(14.8f)
            }
            path(
                fill = SolidColor(Color.White),
                fillAlpha = 0.9f
            ) {
                // Dot of radius 1.2 centred at (9, 9.2), built from two half-arcs between (9, 8)
                // and (9, 10.4).
                moveTo(9f, 8f)
                arcTo(1.2f, 1.2f, 0f, true, false, 9f, 10.4f)
                arcTo(1.2f, 1.2f, 0f, true, false, 9f, 8f)
            }
        }.build()
    }

    /**
     * Crescent moon with a small four-pointed star beside it.
     */
    val lunarCrescent: ImageVector by lazy {
        ImageVector.Builder(
            name = "NoorLunarCrescent",
            defaultWidth = 24.dp,
            defaultHeight = 24.dp,
            viewportWidth = 24f,
            viewportHeight = 24f
        ).apply {
            path(
                fill = SolidColor(Color.White),
                fillAlpha = 0.22f,
                stroke = SolidColor(Color.White),
                strokeLineWidth = 1.75f,
                strokeLineCap = StrokeCap.Butt,
                strokeLineJoin = StrokeJoin.Round
            ) {
                // The outer arc of radius 8.5 runs from (14.2, 3.8) to (20.2, 16.9), and the inner
                // arc returns with the opposite sweep, so the area between them is the crescent.
                // Their chord is about 14.4, more than twice 6.8, so under the SVG arc rules the
                // inner radius is scaled up to half the chord and that arc becomes a semicircle.
                moveTo(14.2f, 3.8f)
                arcTo(8.5f, 8.5f, 0f, true, false, 20.2f, 16.9f)
                arcTo(6.8f, 6.8f, 0f, true, true, 14.2f, 3.8f)
                close()
            }
            path(
                fill = SolidColor(Color.White),
                fillAlpha = 0.92f
            ) {
                // Star centred at (17.6, 9.1) with tips 2.9 away and waist points 0.8 off on each
                // axis.
                moveTo(17.6f, 6.2f)
                lineTo(18.4f, 8.3f)
                lineTo(20.5f, 9.1f)
                lineTo(18.4f, 9.9f)
                lineTo(17.6f, 12f)
                lineTo(16.8f, 9.9f)
                lineTo(14.7f, 9.1f)
                lineTo(16.8f, 8.3f)
                close()
            }
        }.build()
    }

    /**
     * Eight-pointed star with a centre dot.
     */
    val asmaStar: ImageVector by lazy {
        ImageVector.Builder(
            name = "NoorAsmaStar",
            defaultWidth = 24.dp,
            defaultHeight = 24.dp,
            viewportWidth = 24f,
            viewportHeight = 24f
        ).apply {
            path(
                fill = SolidColor(Color.White),
                fillAlpha = 0.18f,
                stroke = SolidColor(Color.White),
                strokeLineWidth = 1.7f,
                strokeLineCap = StrokeCap.Butt,
                strokeLineJoin = StrokeJoin.Round
            ) {
                // Sixteen vertices alternate between tips and notches: axis tips sit 9.2 from the
                // centre, diagonal tips such as (18.6, 5.4) sit 6.6 along each axis, and notches
                // such as (14.6, 6) lie between them.
                moveTo(12f, 2.8f)
                lineTo(14.6f, 6f)
                lineTo(18.6f, 5.4f)
                lineTo(18f, 9.4f)
                lineTo(21.2f, 12f)
                lineTo(18f, 14.6f)
                lineTo(18.6f, 18.6f)
                lineTo(14.6f, 18f)
                lineTo(12f, 21.2f)
                lineTo(9.4f, 18f)
                lineTo(5.4f, 18.6f)
                lineTo(6f, 14.6f)
                lineTo(2.8f, 12f)
                lineTo(6f, 9.4f)
                lineTo(5.4f, 5.4f)
                lineTo(9.4f, 6f)
                close()
            }
            path(
                fill = SolidColor(Color.White),
                fillAlpha = 0.9f
            ) {
                // Centre dot of radius 2.2 from two half-arcs, painted after and over the star.
                moveTo(12f, 9.8f)
                arcTo(2.2f, 2.2f, 0f, true, false, 12f, 14.2f)
                arcTo(2.2f, 2.2f, 0f, true, false, 12f, 9.8f)
            }
        }.build()
    }

    /**
     * Progress ring: a main arc, a fainter arc over part of the gap, and a check mark.
     */
    val khatmahOrbit: ImageVector by lazy {
        ImageVector.Builder(
            name = "NoorKhatmahOrbit",
            defaultWidth = 24.dp,
            defaultHeight = 24.dp,
            viewportWidth = 24f,
            viewportHeight = 24f
        ).apply {
            path(
                fill = SolidColor(Color.White),
                fillAlpha = 0.15f,
                stroke = SolidColor(Color.White),
                strokeLineWidth = 1.75f,
                strokeLineCap = StrokeCap.Round,
                strokeLineJoin = StrokeJoin.Miter
            ) {
                // Both ends lie on a circle of radius 8.8 about (12, 12): the start is its top,
                // and (3.9, 15.5) is 8.1 left and 3.5 down, about 8.82 away. The large-arc flag
                // takes the long way round clockwise, leaving an opening at the upper left. The
                // 0.15 fill still covers the area between the arc and its chord, because a fill
                // closes open subpaths.
                moveTo(12f, 3.2f)
                arcTo(8.8f, 8.8f, 0f, true, true, 3.9f, 15.5f)
            }
            path(
                stroke = SolidColor(Color.White),
                strokeAlpha = 0.48f,
                strokeLineWidth = 1.6f,
                strokeLineCap = StrokeCap.Round,
                strokeLineJoin = StrokeJoin.Miter
            ) {
                // Fainter arc on the same circle, from its left point (3.2, 12) to (9.1, 3.7),
                // about 8.79 from the centre; it starts 3.5 above the main arc's end and stops
                // short of the top, leaving small gaps at both ends.
                moveTo(3.2f, 12f)
                arcTo(8.8f, 8.8f, 0f, false, true, 9.1f, 3.7f)
            }
            path(
                stroke = SolidColor(Color.White),
                strokeLineWidth = 1.75f,
                strokeLineCap = StrokeCap.Round,
                strokeLineJoin = StrokeJoin.Round
            ) {
                // The short stroke drops 2.3 on both axes to the corner at (11.1, 14.5), then the
                // long stroke rises to (15.6, 9.8).
                moveTo(8.8f, 12.2f)
                lineTo(11.1f, 14.5f)
                lineTo(15.6f, 9.8f)
            }
        }.build()
    }

    /**
     * Arch with a lamp shape inside it and a small diamond below.
     */
    val mihrabSanctuary: ImageVector by lazy {
        ImageVector.Builder(
            name = "NoorMihrabSanctuary",
            defaultWidth = 24.dp,
            defaultHeight = 24.dp,
            viewportWidth = 24f,
            viewportHeight = 24f
        ).apply {
            path(
                stroke = SolidColor(Color.White),
                strokeLineWidth = 1.75f,
                strokeLineCap = StrokeCap.Round,
                strokeLineJoin = StrokeJoin.Round
            ) {
                // With no fill, the arch stays open at the bottom. The second subpath, a line at x
                // = 12 from 3.5 to 8.2, hangs from just under the apex at 3 and ends at the lamp's
                // top vertex.
                moveTo(5.2f, 20.5f)
                verticalLineTo(10.8f)
                curveTo(5.2f, 7.3f, 8.2f, 4.4f, 12f, 3f)
                curveTo(15.8f, 4.4f, 18.8f, 7.3f, 18.8f, 10.8f)
                verticalLineTo(20.5f)
                moveTo(12f, 3.5f)
                verticalLineTo(8.2f)
            }
            path(
                fill = SolidColor(Color.White),
                fillAlpha = 0.24f,
                stroke = SolidColor(Color.White),
                strokeLineWidth = 1.6f,
                strokeLineCap = StrokeCap.Butt,
                strokeLineJoin = StrokeJoin.Round
            ) {
                // Pentagon whose top (12, 8.2) meets the hanging line, with a 3.6-wide flat base
                // at y 15.6; close() returns to (9.4, 10.2).
                moveTo(9.4f, 10.2f)
                lineTo(12f, 8.2f)
                lineTo(14.6f, 10.2f)
                lineTo(13.8f, 15.6f)
                horizontalLineTo(10.2f)
                close()
            }
            path(
                fill = SolidColor(Color.White),
                fillAlpha = 0.9f
            ) {
                // Diamond 2 wide and 3.2 tall centred at (12, 18.6), painted last.
                moveTo(12f, 17f)
                lineTo(13f, 18.6f)
                lineTo(12f, 20.2f)
                lineTo(11f, 18.6f)
                close()
            }
        }.build()
    }

    /**
     * Lantern: a hanger line, a hexagonal body, a plus mark and a base line below.
     */
    val knowledgeLantern: ImageVector by lazy {
        ImageVector.Builder(
            name = "NoorKnowledgeLantern",
            defaultWidth = 24.dp,
            defaultHeight = 24.dp,
            viewportWidth = 24f,
            viewportHeight = 24f
        ).apply {
            path(
                fill = SolidColor(Color.White),
                fillAlpha = 0.2f,
                stroke = SolidColor(Color.White),
                strokeLineWidth = 1.7f,
                strokeLineCap = StrokeCap.Round,
                strokeLineJoin = StrokeJoin.Round
            ) {
                // Two subpaths share one style: the hanger from 2.8 to 5.5 is an open line that
                // fills nothing, and the moveTo to (8.5, 7.8) starts the body. close() returns to
                // (8.5, 7.8), the start of the current subpath, not to (12, 2.8), so the hexagon
                // is sealed without a line back up the hanger.
                moveTo(12f, 2.8f)
                verticalLineTo(5.5f)
                moveTo(8.5f, 7.8f)
                lineTo(12f, 5.5f)
                lineTo(15.5f, 7.8f)
                lineTo(16.6f, 15.8f)
                lineTo(12f, 18.4f)
                lineTo(7.4f, 15.8f)
                close()
            }
            path(
                stroke = SolidColor(Color.White),
                strokeLineWidth = 1.6f,
                strokeLineCap = StrokeCap.Round,
                strokeLineJoin = StrokeJoin.Miter
            ) {
                moveTo(12f, 9.6f)
                verticalLineTo(13.6f)
                moveTo(10f, 11.6f)
                horizontalLineTo(14f)
                moveTo(8f, 20.8f)
                horizontalLineTo(16f)
            }
        }.build()
    }

    /**
     * Notebook page with a quill laid over its right side and two writing lines.
     */
    val journalQuill: ImageVector by lazy {
        ImageVector.Builder(
            name = "NoorJournalQuill",
            defaultWidth = 24.dp,
            defaultHeight = 24.dp,
            viewportWidth = 24f,
            viewportHeight = 24f
        ).apply {
            path(
                fill = SolidColor(Color.White),
                fillAlpha = 0.16f,
                stroke = SolidColor(Color.White),
                strokeLineWidth = 1.7f,
                strokeLineCap = StrokeCap.Round,
                strokeLineJoin = StrokeJoin.Round
            ) {
                // Page with square left corners and right corners of radius 2.5 (15.5 to 18
                // across, 4.2 to 6.7 down); close() draws the left edge from (5.5, 21) back up.
                moveTo(5.5f, 4.2f)
                horizontalLineTo(15.5f)
                curveTo(16.9f, 4.2f, 18f, 5.3f, 18f, 6.7f)
                verticalLineTo(18.5f)
                curveTo(18f, 19.9f, 16.9f, 21f, 15.5f, 21f)
                horizontalLineTo(5.5f)
                close()
            }
            // The quill is painted after the page, so it covers the page's right edge where they
            // cross; its 0.9 fill plus full stroke make it the solid accent here.
            path(
                fill = SolidColor(Color.White),
                fillAlpha = 0.9f,
                stroke = SolidColor(Color.White),
                strokeLineWidth = 1.4f,
                strokeLineCap = StrokeCap.Round,
                strokeLineJoin = StrokeJoin.Round
            ) {
                // Thin parallelogram slanting down-left to the nib at (11.4, 15.2); the closing
                // edge between (22, 6.2) and (20.6, 4.4) forms its blunt back end.
                moveTo(20.6f, 4.4f)
                lineTo(13.2f, 11.8f)
                lineTo(11.4f, 15.2f)
                lineTo(14.8f, 13.4f)
                lineTo(22f, 6.2f)
                close()
            }
            path(
                stroke = SolidColor(Color.White),
                strokeLineWidth = 1.55f,
                strokeLineCap = StrokeCap.Round,
                strokeLineJoin = StrokeJoin.Miter
            ) {
                moveTo(8.2f, 9.5f)
                horizontalLineTo(12.2f)
                moveTo(8.2f, 17.5f)
                horizontalLineTo(14.5f)
            }
        }.build()
    }

    /**
     * Notched rosette outline with a ring in the middle.
     */
    val islamicRosetteSettings: ImageVector by lazy {
        ImageVector.Builder(
            name = "NoorIslamicRosetteSettings",
            defaultWidth = 24.dp,
            defaultHeight = 24.dp,
            viewportWidth = 24f,
            viewportHeight = 24f
        ).apply {
            path(
                fill = SolidColor(Color.White),
                fillAlpha = 0.16f,
                stroke = SolidColor(Color.White),
                strokeLineWidth = 1.7f,
                strokeLineCap = StrokeCap.Butt,
                strokeLineJoin = StrokeJoin.Round
            ) {
                // Nineteen outer vertices around the centre, from (12, 2.8) at the top to (21.2,
                // 10.2) on the right and on round; round joins soften every corner.
                moveTo(12f, 2.8f)
                lineTo(14.2f, 5.4f)
                lineTo(17.6f, 4.8f)
                lineTo(18.4f, 8.2f)
                lineTo(21.2f, 10.2f)
                lineTo(19.6f, 13.4f)
                lineTo(20.8f, 16.6f)
                lineTo(17.6f, 18f)
                lineTo(16.2f, 21.1f)
                lineTo(12.9f, 20.1f)
                lineTo(10.1f, 21.4f)
                lineTo(8f, 18.6f)
                lineTo(4.6f, 18.6f)
                lineTo(4.8f, 15.2f)
                lineTo(2.4f, 12.6f)
                lineTo(4.4f, 9.7f)
                lineTo(3.8f, 6.3f)
                lineTo(7.2f, 5.8f)
                lineTo(9.1f, 3.1f)
                close()
            }
            path(
                fill = SolidColor(Color.White),
                fillAlpha = 0.15f,
                stroke = SolidColor(Color.White),
                strokeLineWidth = 1.7f,
                strokeLineCap = StrokeCap.Butt,
                strokeLineJoin = StrokeJoin.Miter
            ) {
                // Ring of radius 3.4 at the centre from two half-arcs between (12, 8.6) and (12,
                // 15.4); its own faint fill layers over the rosette's.
                moveTo(12f, 8.6f)
                arcTo(3.4f, 3.4f, 0f, true, false, 12f, 15.4f)
                arcTo(3.4f, 3.4f, 0f, true, false, 12f, 8.6f)
            }
        }.build()
    }
}
