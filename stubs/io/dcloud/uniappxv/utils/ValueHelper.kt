// Stand-in for the uni-app x host's value helpers: pixel sizes as the page's CSS px (dp).
package io.dcloud.uniappxv.utils

import android.content.res.Resources

object ValueHelper : ValueHelperText() {
    fun value2dip(px: Float): Float = px / Resources.getSystem().displayMetrics.density

    /** A CSS length ("12px", "1.5em", "50%", "20rpx", a number: px); [default] px when unreadable. */
    fun parseUniCSSUnitValue(value: Any?, default: Float): io.dcloud.uniappxv.runtime.UniCSSUnitValue {
        if (value is io.dcloud.uniappxv.runtime.UniCSSUnitValue) return value
        if (value is Number) return io.dcloud.uniappxv.runtime.UniCSSUnitValue(value.toFloat(), 0)
        val match = Regex("^([+-]?\\d*\\.?\\d+)(px|%|rpx|em)?$").find((value as? String)?.trim() ?: "")
            ?: return io.dcloud.uniappxv.runtime.UniCSSUnitValue(default, 0)
        val unit = io.dcloud.uniappxv.runtime.UniCSSUnitType.from(match.groupValues[2].ifEmpty { "px" })
        return io.dcloud.uniappxv.runtime.UniCSSUnitValue(match.groupValues[1].toFloat(), unit)
    }

    /** A colour as CSS: #rrggbb when opaque, else rgba(). */
    fun colorToString(color: Int): String = if (android.graphics.Color.alpha(color) == 255)
        String.format("#%06x", color and 0xffffff)
    else
        "rgba(${android.graphics.Color.red(color)},${android.graphics.Color.green(color)},${android.graphics.Color.blue(color)},${formatCssNumber(android.graphics.Color.alpha(color) / 255f)})"

    /** A number as CSS writes it: at most [precision] decimals, no trailing zeros. */
    fun formatCssNumber(value: Number, precision: Int = 2): String =
        java.math.BigDecimal(value.toDouble()).setScale(precision, java.math.RoundingMode.HALF_UP).stripTrailingZeros().toPlainString()

    fun value2px(dip: Number): Float = dip.toFloat() * Resources.getSystem().displayMetrics.density


    /** A Boolean, or the text "true"/"false"; else [default]. */
    fun toBoolean(value: Any?, default: Boolean = false): Boolean = when (value) {
        is Boolean -> value
        "true" -> true
        "false" -> false
        else -> default
    }

    /** [value] as an Int when it is a number or numeric text, else [def]. */
    fun getInt(value: Any?, def: Int = 0): Int = (value as? Number)?.toInt() ?: value?.toString()?.toDoubleOrNull()?.toInt() ?: def

    /** A CSS colour as an Android colour; throws when [value] is none (both defaults come back). */
    fun valueToColor(value: String): Int {
        val color = io.dcloud.uts.UTSAndroid.convertToNativeColor(value, 0)
        if (color == 0 && io.dcloud.uts.UTSAndroid.convertToNativeColor(value, 1) == 1) throw IllegalArgumentException("not a colour: $value")
        return color
    }
}
