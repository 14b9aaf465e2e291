/*
 * Turns the size options a launcher reports for an app widget into a HostSize in dp and px for
 * rendering. resolve and resolveBudget read the min and max width and height from the options
 * Bundle and take the max unless told to use the min. They clamp each side to 1..limit and fall
 * back to the min when the max distorts the aspect ratio. They can then square the result, convert
 * it to px and shrink it so a 4-byte-per-pixel bitmap stays near MAX_BITMAP_BYTES. The two methods
 * differ only in the forceSquare default.
 */
package uts.sdk.modules.desktopWidget

import android.appwidget.AppWidgetManager
import android.content.Context
import android.os.Bundle
import android.util.TypedValue
import kotlin.math.abs
import kotlin.math.roundToInt
import kotlin.math.sqrt

/**
 * Launcher 上报的 maxWidth/maxHeight 可能已失真；
 * 宽高比与 min 尺寸偏差过大时退回 min 尺寸。
 */
object AppWidgetSizeHelper {

    /** 外层圆角（dp） */
    const val OUTER_CORNER_RADIUS_DP = 22f

    /** 位图字节上限（宽×高×4），超出时等比缩小 */
    private const val MAX_BITMAP_BYTES = 750_000

    /**
     * widthDp and heightDp are taken before the byte cap, and widthPx and heightPx after it, so
     * the effective dp values can be smaller than widthDp and heightDp.
     */
    data class HostSize(
        val widthDp: Int,
        val heightDp: Int,
        val widthPx: Int,
        val heightPx: Int,
        val density: Float
    ) {
        val shortSidePx: Int get() = minOf(widthPx, heightPx)

        val effectiveWidthDp: Float get() = widthPx / density
        val effectiveHeightDp: Float get() = heightPx / density
        val effectiveShortSideDp: Float get() = shortSidePx / density
    }

    /**
     * @param useMinDimensions 为 true 时不用 max，强制按 min 尺寸渲染
     */
    fun resolve(
        context: Context,
        options: Bundle,
        defaultMinWidthDp: Int,
        defaultMinHeightDp: Int,
        limitWidthDp: Int,
        limitHeightDp: Int,
        forceSquare: Boolean = false,
        useMinDimensions: Boolean = false
    ): HostSize {
        val display = context.resources.displayMetrics
        val density = display.density.coerceAtLeast(1f)
        val minW = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH, defaultMinWidthDp)
        val minH = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT, defaultMinHeightDp)
        // A missing max falls back to the min, so a host that reports only min sizes yields its
        // min size.
        val maxW = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MAX_WIDTH, minW)
        val maxH = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT, minH)
        // maxOf ignores a max reported below the min; coerceIn requires a limit of at least 1,
        // otherwise it throws.
        var widthDp = (if (useMinDimensions) minW else maxOf(minW, maxW)).coerceIn(1, limitWidthDp)
        var heightDp = (if (useMinDimensions) minH else maxOf(minH, maxH)).coerceIn(1, limitHeightDp)
        // Example: min 110x110 and host 250x110 give ratios 1 and 2.27, a deviation of 1.27, which
        // is above 0.35, so the size reverts to 110x110.
        if (!useMinDimensions && isDistortedAspectRatio(minW, minH, widthDp, heightDp)) {
            widthDp = minW.coerceIn(1, limitWidthDp)
            heightDp = minH.coerceIn(1, limitHeightDp)
        }
        // Squares to the shorter side, so 180x110 becomes 110x110.
        if (forceSquare) {
            val short = minOf(widthDp, heightDp)
            widthDp = short
            heightDp = short
        }
        // Conversion uses the raw display metrics, not the floored density stored in HostSize.
        val raw = capPxPreservingAspect(dpToPx(context, widthDp), dpToPx(context, heightDp))
        return HostSize(
            widthDp = widthDp,
            heightDp = heightDp,
            widthPx = raw.first,
            heightPx = raw.second,
            density = density
        )
    }

    /**
     * 预算系列小组件：同 [resolve]，但 forceSquare 默认为 true。
     */
    fun resolveBudget(
        context: Context,
        options: Bundle,
        defaultMinWidthDp: Int,
        defaultMinHeightDp: Int,
        limitWidthDp: Int,
        limitHeightDp: Int,
        forceSquare: Boolean = true,
        useMinDimensions: Boolean = false
    ): HostSize {
        val minW = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH, defaultMinWidthDp)
        val minH = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT, defaultMinHeightDp)
        val maxW = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MAX_WIDTH, minW)
        val maxH = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT, minH)
        val reportedWidthDp = if (useMinDimensions) minW else maxOf(minW, maxW)
        val reportedHeightDp = if (useMinDimensions) minH else maxOf(minH, maxH)
        var widthDp = reportedWidthDp.coerceIn(1, limitWidthDp)
        var heightDp = reportedHeightDp.coerceIn(1, limitHeightDp)
        if (!useMinDimensions && isDistortedAspectRatio(minW, minH, widthDp, heightDp)) {
            widthDp = minW.coerceIn(1, limitWidthDp)
            heightDp = minH.coerceIn(1, limitHeightDp)
        }
        if (forceSquare) {
            val short = minOf(widthDp, heightDp)
            widthDp = short
            heightDp = short
        }
        val raw = capPxPreservingAspect(dpToPx(context, widthDp), dpToPx(context, heightDp))
        val display = context.resources.displayMetrics
        val density = display.density.coerceAtLeast(1f)
        return HostSize(
            widthDp = widthDp,
            heightDp = heightDp,
            widthPx = raw.first,
            heightPx = raw.second,
            density = density
        )
    }

    private fun isDistortedAspectRatio(minW: Int, minH: Int, hostW: Int, hostH: Int): Boolean {
        // Any non-positive side skips the check, which also avoids dividing by zero when the
        // bundle reports 0.
        if (minW <= 0 || minH <= 0 || hostW <= 0 || hostH <= 0) return false
        val minRatio = minW.toFloat() / minH.toFloat()
        val hostRatio = hostW.toFloat() / hostH.toFloat()
        // Relative deviation from the min ratio: a min of 2.0 and a host of 1.2 give |1.2-2|/2 =
        // 0.4, which counts as distorted.
        return abs(hostRatio - minRatio) / minRatio > 0.35f
    }

    /** 总字节超限时保持宽高比等比缩小 */
    private fun capPxPreservingAspect(widthPx: Int, heightPx: Int): Pair<Int, Int> {
        var w = widthPx.coerceAtLeast(1)
        var h = heightPx.coerceAtLeast(1)
        // Computed as a Long so a large pixel count cannot overflow Int.
        val area = w.toLong() * h.toLong() * 4L
        if (area > MAX_BITMAP_BYTES) {
            // Example: 600x500 px is 1,200,000 bytes, so the scale is sqrt(0.625) ≈ 0.79, giving
            // 474x395 ≈ 748,920 bytes; rounding can land slightly either side of the cap.
            val scale = sqrt(MAX_BITMAP_BYTES.toDouble() / area.toDouble()).toFloat()
            w = (w * scale).roundToInt().coerceAtLeast(1)
            h = (h * scale).roundToInt().coerceAtLeast(1)
        }
        return w to h
    }

    /**
     * Example: 22 dp at density 3 gives 66 px.
     */
    fun outerCornerPx(density: Float): Float = OUTER_CORNER_RADIUS_DP * density

    private fun dpToPx(context: Context, dp: Int): Int =
        TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            dp.toFloat(),
            context.resources.displayMetrics
        ).roundToInt()
}
