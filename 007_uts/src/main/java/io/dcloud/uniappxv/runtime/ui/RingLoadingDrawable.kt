package io.dcloud.uniappxv.runtime.ui

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.RectF
import android.graphics.drawable.Drawable
import android.util.Property

/**
 * The ring of RingLoadingView: a three-quarter arc turned by [rotation] degrees, its stroke width
 * given in dp.
 */
internal class RingLoadingDrawable(context: Context) : Drawable() {
    private val density = context.resources.displayMetrics.density
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeCap = Paint.Cap.ROUND
        color = Color.WHITE
        strokeWidth = density
    }
    private val arc = RectF()

    var rotation = 0f
        set(value) {
            field = value
            invalidateSelf()
        }

    fun setColor(color: Int) {
        paint.color = color
        invalidateSelf()
    }

    fun setStrokeWidth(widthDp: Float) {
        paint.strokeWidth = widthDp * density
        invalidateSelf()
    }

    override fun draw(canvas: Canvas) {
        val inset = paint.strokeWidth / 2
        arc.set(bounds.left + inset, bounds.top + inset, bounds.right - inset, bounds.bottom - inset)
        canvas.drawArc(arc, rotation - 90f, 270f, false, paint)
    }

    override fun setAlpha(alpha: Int) {
        paint.alpha = alpha
    }

    override fun setColorFilter(colorFilter: ColorFilter?) {
        paint.colorFilter = colorFilter
    }

    @Deprecated("Deprecated in Java")
    override fun getOpacity(): Int = PixelFormat.TRANSLUCENT

    companion object {
        val ROTATION = object : Property<RingLoadingDrawable, Float>(Float::class.java, "rotation") {
            override fun get(drawable: RingLoadingDrawable): Float = drawable.rotation

            override fun set(drawable: RingLoadingDrawable, value: Float) {
                drawable.rotation = value
            }
        }
    }
}
