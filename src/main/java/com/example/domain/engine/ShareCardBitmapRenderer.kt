/*
 * Draws a 1080×1350 share card onto a bitmap and passes it to the system share sheet.
 * renderCardBitmap paints its layers in a fixed order: background gradient, gold glow, double
 * frame, star seal, header, main Arabic text, optional hint, attribution and watermark. Each layer
 * paints over the ones before it. The vertical positions are chained: the main text's start
 * depends on its measured height, the hint follows the end of the main text, and the attribution
 * follows the hint position. shareCardImage renders the card, writes it as a PNG into a cache
 * subfolder, wraps the file in a FileProvider content URI and launches a chooser.
 */
package com.example.domain.engine

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.RadialGradient
import android.graphics.RectF
import android.graphics.Shader
import android.graphics.Typeface
import android.text.Layout
import android.text.StaticLayout
import android.text.TextPaint

import androidx.core.content.FileProvider
import androidx.core.content.res.ResourcesCompat

import com.example.R

import java.io.File
import java.io.FileOutputStream

object ShareCardBitmapRenderer {
    
    fun renderCardBitmap(context: Context, payload: ShareCardPayload, style: ShareCardThemeStyle): Bitmap {
        val width = 1080
        val height = 1350 // 4:5 aspect ratio
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)

        // If the font resource comes back null or the lookup throws, a platform typeface is used
        // instead, so a missing font never stops rendering.
        val amiriTypeface = try {
            ResourcesCompat.getFont(context, R.font.amiri) ?: Typeface.SERIF
        } catch (e: Throwable) {
            Typeface.SERIF
        }

        val cairoTypeface = try {
            ResourcesCompat.getFont(context, R.font.cairo) ?: Typeface.SANS_SERIF
        } catch (e: Throwable) {
            Typeface.SANS_SERIF
        }

        // 1. Draw background gradient
        val bgGrad = LinearGradient(
            0f, 0f, width.toFloat(), height.toFloat(),
            style.bgTop, style.bgBottom, Shader.TileMode.CLAMP
        )
        val bgPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            shader = bgGrad
        }
        canvas.drawRect(0f, 0f, width.toFloat(), height.toFloat(), bgPaint)

        // 2. Draw center glow
        val glowCenterY = 567f
        val glowRadius = 520f
        val glowPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            // The centre colour uses glowAlpha as its alpha byte over accentGold's RGB and fades
            // to fully transparent at the radius. That keeps the glow's strength independent of
            // accentGold's own alpha.
            shader = RadialGradient(
                width / 2f, glowCenterY, glowRadius,
                intArrayOf((style.glowAlpha shl 24) or (style.accentGold and 0xFFFFFF), 0x00000000),
                floatArrayOf(0f, 1f),
                Shader.TileMode.CLAMP
            )
        }
        canvas.drawCircle(width / 2f, glowCenterY, glowRadius, glowPaint)

        // 3. Draw golden double frame
        val framePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            this.style = Paint.Style.STROKE
            strokeWidth = 3f
            // Alpha 0x88 replaces accentGold's own alpha byte, while the inner frame below uses
            // 0x45, so the inner line is fainter than the outer one.
            color = (0x88000000.toInt() or (style.accentGold and 0xFFFFFF))
        }
        val padding = 48f
        val rect = RectF(padding, padding, width - padding, height - padding)
        canvas.drawRoundRect(rect, 44f, 44f, framePaint)

        framePaint.apply {
            strokeWidth = 1.5f
            color = (0x45000000.toInt() or (style.accentGold and 0xFFFFFF))
        }
        // The inner frame is inset 24 px from the outer frame on every side and uses a smaller
        // corner radius, 32 against 44.
        val innerRect = RectF(padding + 24, padding + 24, width - padding - 24, height - padding - 24)
        canvas.drawRoundRect(innerRect, 32f, 32f, framePaint)

        // 4. Draw geometric diamond seal
        val centerX = width / 2f
        val diamondTopY = padding + 104f
        
        val diamondPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            this.style = Paint.Style.STROKE
            strokeWidth = 2.4f
            color = style.accentGold
        }

        // Two overlapping squares, the second rotated by 45°, form an eight-pointed star
        val sqSize = 26f
        // The save/restore pair limits the 45° rotation to the second square, so the header and
        // everything after it are drawn unrotated.
        canvas.save()
        canvas.drawRect(centerX - sqSize, diamondTopY - sqSize, centerX + sqSize, diamondTopY + sqSize, diamondPaint)
        canvas.rotate(45f, centerX, diamondTopY)
        canvas.drawRect(centerX - sqSize, diamondTopY - sqSize, centerX + sqSize, diamondTopY + sqSize, diamondPaint)
        canvas.restore()

        // 5. Draw category header
        val headerPaint = TextPaint(Paint.ANTI_ALIAS_FLAG).apply {
            color = style.accentGold
            textSize = 36f
            typeface = Typeface.create(cairoTypeface, Typeface.BOLD)
            textAlign = Paint.Align.CENTER
        }
        canvas.drawText(payload.categoryLabel, width / 2f, diamondTopY + 84f, headerPaint)

        // 6. Draw main text layout
        val mainTextSize = when {
            // Longer text gets a smaller size: 150 characters gives 52f, 250 characters gives 44f,
            // and 80 characters gives 62f.
            payload.mainTextArabic.length > 210 -> 44f
            payload.mainTextArabic.length > 110 -> 52f
            else -> 62f
        }
        
        val mainTextPaint = TextPaint(Paint.ANTI_ALIAS_FLAG).apply {
            color = style.textPrimary
            textSize = mainTextSize
            typeface = amiriTypeface
        }

        // The layout is 880 px wide, and the later translate to x = 100 leaves 100 px on each
        // side, so the centred lines sit in the middle of the card.
        val textLayoutWidth = width - 200
        val mainTextLayout = StaticLayout.Builder.obtain(
            payload.mainTextArabic, 0, payload.mainTextArabic.length, mainTextPaint, textLayoutWidth
        )
            .setAlignment(Layout.Alignment.ALIGN_CENTER)
            .setLineSpacing(14f, 1.18f)
            .build()

        // Vertical position of the main text, kept below the header
        val totalMainTextHeight = mainTextLayout.height
        // This centres the block 54 px above the middle of the card. For example, a 300 px tall
        // layout starts at 675 − 150 − 54 = 471.
        val textStartY = (height / 2f) - (totalMainTextHeight / 2f) - 54f

        canvas.save()
        // A minimum of 280 keeps tall text below the header, whose baseline is at 152 + 84 = 236.
        val safeTextStartY = textStartY.coerceAtLeast(padding + 232f)
        canvas.translate(padding + 52f, safeTextStartY)
        mainTextLayout.draw(canvas)
        canvas.restore()

        // 7. Reflection hint text if present
        val endOfMainTextY = safeTextStartY + totalMainTextHeight
        // The hint start is capped at 1100 so it stays near the attribution area, even when long
        // main text ends lower down.
        val nextY = (endOfMainTextY + 56f).coerceAtMost(1100f)

        // isNullOrBlank lets the compiler treat reflectionHint as non-null inside this block,
        // which the builder calls below rely on.
        if (!payload.reflectionHint.isNullOrBlank()) {
            val hintPaint = TextPaint(Paint.ANTI_ALIAS_FLAG).apply {
                color = style.textSecondary
                textSize = 32f
                typeface = cairoTypeface
            }
            val hintLayout = StaticLayout.Builder.obtain(
                payload.reflectionHint, 0, payload.reflectionHint.length, hintPaint, width - 200
            )
                .setAlignment(Layout.Alignment.ALIGN_CENTER)
                .setMaxLines(3)
                .build()
            
            canvas.save()
            canvas.translate(padding + 52f, nextY)
            hintLayout.draw(canvas)
            canvas.restore()
        }

        // 8. Draw attribution label
        val attrPaint = TextPaint(Paint.ANTI_ALIAS_FLAG).apply {
            color = style.accentGold
            textSize = 32f
            typeface = Typeface.create(cairoTypeface, Typeface.BOLD)
        }
        val attrLayout = StaticLayout.Builder.obtain(
            payload.attributionArabic, 0, payload.attributionArabic.length, attrPaint, width - 200
        )
            .setAlignment(Layout.Alignment.ALIGN_CENTER)
            .setMaxLines(2)
            .build()

        canvas.save()
        // The attribution sits at 1140 unless nextY + 72 is larger. Because nextY is at most 1100,
        // the lowest it can go is 1172.
        val safeAttrY = 1140f.coerceAtLeast(nextY + 72f)
        canvas.translate(padding + 52f, safeAttrY)
        attrLayout.draw(canvas)
        canvas.restore()

        // 9. Draw bottom watermark
        val watermarkPaint = TextPaint(Paint.ANTI_ALIAS_FLAG).apply {
            color = (0xBB000000.toInt() or (style.textSecondary and 0xFFFFFF))
            textSize = 28f
            typeface = Typeface.create(cairoTypeface, Typeface.BOLD)
            textAlign = Paint.Align.CENTER
        }
        // The baseline works out to 1350 − 48 − 42 = 1260, which is inside the inner frame.
        canvas.drawText("نُور الأَبَد • واحة السكينة والتدبر", width / 2f, height - padding - 42f, watermarkPaint)

        return bitmap
    }

    fun shareCardImage(context: Context, payload: ShareCardPayload, style: ShareCardThemeStyle) {
        val bitmap = renderCardBitmap(context, payload, style)
        
        // Cache file path
        val cacheDir = File(context.cacheDir, "shared_cards").apply { mkdirs() }
        // A timestamp in the name gives each share its own file, so a new card never overwrites
        // one another app may still be reading.
        val file = File(cacheDir, "noor_card_${System.currentTimeMillis()}.png")
        
        // use closes the stream even if compress throws. PNG is lossless, so the quality argument
        // has no effect.
        FileOutputStream(file).use { fos ->
            bitmap.compress(Bitmap.CompressFormat.PNG, 96, fos)
        }

        // Share through FileProvider
        val imageUri = FileProvider.getUriForFile(
            context, "${context.packageName}.fileprovider", file
        )

        val shareIntent = Intent(Intent.ACTION_SEND).apply {
            type = "image/png"
            putExtra(Intent.EXTRA_STREAM, imageUri)
            putExtra(Intent.EXTRA_TEXT, "${payload.mainTextArabic}${payload.attributionArabic}\nعبر تطبيق نُور الأَبَد")
            // The read grant lets the app the user picks open the content URI without any file
            // permission of its own.
            addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        }

        val chooser = Intent.createChooser(shareIntent, "مشاركة البطاقة النورانية")
        // NEW_TASK is needed because the context may not be an Activity, and starting an activity
        // from a non-Activity context without this flag throws.
        chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(chooser)
    }
}
