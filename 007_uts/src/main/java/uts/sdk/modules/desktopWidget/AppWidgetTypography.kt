/*
 * Converts design sizes in dp to whole pixels and applies them to widget text. It also shrinks a
 * size step by step until a string fits a pixel width. fitDesignSize measures through
 * designSizeToPx, so fitting and rendering use the same dp-to-pixel rounding.
 */
package uts.sdk.modules.desktopWidget

import android.content.Context
import android.graphics.Paint
import android.graphics.Typeface
import android.os.Build
import android.text.TextPaint
import android.util.TypedValue
import android.widget.RemoteViews
import kotlin.math.roundToInt

object AppWidgetTypography {

    fun setFontWeight(views: RemoteViews, viewId: Int) {
    }

    fun setFontWeight(views: RemoteViews, viewIds: IntArray) {
    }

    fun setTextSize(views: RemoteViews, viewId: Int, designSize: Float) {
        views.setTextViewTextSize(viewId, TypedValue.COMPLEX_UNIT_DIP, designSize)
    }

    /**
     * On API 28 and later the numeric weight constant is used directly. Older releases only offer
     * the bold style, so they fall back to it.
     */
    fun widgetTypeface(): Typeface {
        return if (Build.VERSION.SDK_INT >= 28) {
            Typeface.create(Typeface.DEFAULT, WIDGET_FONT_WEIGHT, false)
        } else {
            Typeface.create(Typeface.DEFAULT, Typeface.BOLD)
        }
    }

    /**
     * Rounds to whole pixels and never returns less than 1, so a zero or negative design size
     * still gives a usable text size.
     */
    fun designSizeToPx(context: Context, designSize: Float): Int {
        return TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            designSize,
            context.resources.displayMetrics
        ).roundToInt().coerceAtLeast(1)
    }

    fun fitDesignSize(
        context: Context,
        text: String,
        maxWidthPx: Float,
        baseDesignSize: Float,
        minScale: Float = 0.75f,
        typeface: Typeface = Typeface.DEFAULT,
        step: Float = 0.5f
    ): Float {
        val paint = TextPaint(Paint.ANTI_ALIAS_FLAG).apply {
            this.typeface = typeface
        }
        val minDesignSize = baseDesignSize * minScale
        var designSize = baseDesignSize
        // Example: base 14, minScale 0.75 and step 0.5 try 14, 13.5 and so on down to 10.5. If
        // none of these fits, the minimum is returned without being measured again.
        while (designSize >= minDesignSize) {
            paint.textSize = designSizeToPx(context, designSize).toFloat()
            if (paint.measureText(text) <= maxWidthPx) {
                return designSize
            }
            designSize -= step
        }
        return minDesignSize
    }

    const val WIDGET_FONT_WEIGHT = 600
}
