/*
 * Renders widget graphics into ARGB bitmaps that RemoteViews can display: a capsule progress bar,
 * a circular progress ring, and a whale picture scaled to a width with only its bottom-right
 * corner rounded. Each drawing method clamps its sizes and progress before drawing, so zero or
 * negative inputs still give a small valid bitmap. progressColorArgb maps a percentage to one of
 * three colors by threshold.
 */
package uts.sdk.modules.desktopWidget

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import kotlin.math.roundToInt

object BudgetWidgetGraphics {

    fun drawCapsuleProgressBar(
        widthPx: Int,
        heightPx: Int,
        progress: Float,
        fillColor: Int,
        insetPx: Float = 1f
    ): Bitmap {
        // Dimensions are kept at 2 px or more, so the corner radius h/2 is at least 1 and
        // createBitmap never gets zero.
        val w = widthPx.coerceAtLeast(2)
        val h = heightPx.coerceAtLeast(2)
        val bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        val radius = h / 2f

        val bgPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = Color.WHITE
            style = Paint.Style.FILL
        }
        canvas.drawRoundRect(RectF(0f, 0f, w.toFloat(), h.toFloat()), radius, radius, bgPaint)

        // Progress is clamped to 0..1. At 0 only the white capsule is drawn.
        val safeProgress = progress.coerceIn(0f, 1f)
        if (safeProgress > 0f) {
            val innerTop = insetPx
            val innerBottom = h - insetPx
            // Example: w 100, inset 1 and progress 0.3 give an inner width of 98 and a fill 29.4
            // px wide that starts at x=1.
            val innerMaxWidth = (w - insetPx * 2f).coerceAtLeast(0f)
            val fillWidth = innerMaxWidth * safeProgress
            if (fillWidth > 0f) {
                val fillPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
                    color = fillColor
                    style = Paint.Style.FILL
                }
                // The radius is half the smaller of fill height and fill width, so a very short
                // fill stays a rounded pill. For example, h 10 with inset 1 gives an inner height
                // of 8, and a 3 px fill gets radius 1.5.
                val fillRadius = minOf(innerBottom - innerTop, fillWidth) / 2f
                canvas.drawRoundRect(
                    RectF(insetPx, innerTop, insetPx + fillWidth, innerBottom),
                    fillRadius,
                    fillRadius,
                    fillPaint
                )
            }
        }
        return bitmap
    }

    /** 浅灰底环 + 从顶部顺时针绘制的进度弧 */
    fun drawRing(sizePx: Int, progress: Float, color: Int, lineWidthPx: Float): Bitmap {
        val size = sizePx.coerceAtLeast(2)
        val bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        val center = size / 2f
        val stroke = lineWidthPx
        // The radius is pulled in by half the stroke so the stroke stays inside the bitmap. For
        // example, size 40 with stroke 4 gives radius 18.
        val radius = (center - stroke / 2f)
        
        // 1. 底环始终满圆（浅灰背景）
        val trackPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            style = Paint.Style.STROKE
            strokeWidth = stroke
            this.color = 0xFFE8E8E8.toInt() // 浅灰底环
            strokeCap = Paint.Cap.ROUND
        }
        canvas.drawCircle(center, center, radius, trackPaint)

        val safeProgress = progress.coerceIn(0f, 1f)
        if (safeProgress > 0f) {
            // 2. 进度弧，使用传入的颜色
            val progressPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
                style = Paint.Style.STROKE
                strokeWidth = stroke
                this.color = color
                strokeCap = Paint.Cap.ROUND
            }
            val rect = RectF(
                center - radius,
                center - radius,
                center + radius,
                center + radius
            )
            // Progress 0.25 sweeps 90°, ending at three o'clock. Round caps extend each end by
            // half the stroke width.
            canvas.drawArc(rect, -90f, 360f * safeProgress, false, progressPaint)
        }
        return bitmap
    }

    /** 按目标宽度等比缩放鲸鱼图，并裁切右下圆角 */
    fun drawEmptyWhaleBitmap(
        context: Context,
        drawableResId: Int,
        targetWidthPx: Int,
        bottomRightCornerPx: Float
    ): Bitmap? {
        // Returns null when the resource cannot be decoded as a bitmap.
        val bitmap = BitmapFactory.decodeResource(context.resources, drawableResId) ?: return null
        val sourceWidth = bitmap.width.coerceAtLeast(1)
        val sourceHeight = bitmap.height.coerceAtLeast(1)
        val width = targetWidthPx.coerceAtLeast(1)
        // Height keeps the source aspect ratio. A 200x100 source at target width 150 becomes
        // 150x75.
        val height = (width.toFloat() * sourceHeight / sourceWidth).roundToInt().coerceAtLeast(1)
        val scaled = Bitmap.createScaledBitmap(bitmap, width, height, true)
        // createScaledBitmap can return the source itself when the size is unchanged, so the
        // source is recycled only when a new bitmap was made.
        if (scaled != bitmap) {
            bitmap.recycle()
        }
        return clipBottomRightCorner(scaled, bottomRightCornerPx)
    }

    private fun clipBottomRightCorner(
        bitmap: Bitmap,
        cornerPx: Float
    ): Bitmap {
        val width = bitmap.width
        val height = bitmap.height
        // The radius is clamped to half the shorter side so the rounded rectangle stays well
        // formed.
        val radius = cornerPx.coerceIn(0f, minOf(width, height) / 2f)
        val output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(output)
        val path = Path().apply {
            // The eight radii are x/y pairs for top-left, top-right, bottom-right and bottom-left,
            // so only the bottom-right corner is rounded.
            addRoundRect(
                RectF(0f, 0f, width.toFloat(), height.toFloat()),
                floatArrayOf(0f, 0f, 0f, 0f, radius, radius, 0f, 0f),
                Path.Direction.CW
            )
        }
        canvas.clipPath(path)
        canvas.drawBitmap(bitmap, 0f, 0f, null)
        // The input is recycled after it has been copied into output, so the caller must not use
        // the bitmap it passed in.
        if (bitmap != output) {
            bitmap.recycle()
        }
        return output
    }

    /** 根据百分比阈值返回进度绿/黄/红 */
    fun progressColorArgb(percent: Int): Int {
        // Bands are: below 50, 50 to 84, and 85 or more. Values above 100 fall in the last band,
        // and negative values fall in the first.
        return when {
            percent < 50 -> 0xFF4DB04F.toInt()
            percent < 85 -> 0xFFFFC226.toInt()
            else -> 0xFFFA5954.toInt()
        }
    }
}
