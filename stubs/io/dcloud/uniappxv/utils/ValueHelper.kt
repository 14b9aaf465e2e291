// Stand-in for the uni-app x host's value helpers: pixel sizes as the page's CSS px (dp).
package io.dcloud.uniappxv.utils

import android.content.res.Resources

object ValueHelper {
    fun value2dip(px: Float): Float = px / Resources.getSystem().displayMetrics.density

    /** [value] as an Int when it is a number or numeric text, else [def]. */
    fun getInt(value: Any?, def: Int): Int = (value as? Number)?.toInt() ?: value?.toString()?.toDoubleOrNull()?.toInt() ?: def

    /** A CSS colour as an Android colour; throws when [value] is none (both defaults come back). */
    fun valueToColor(value: String): Int {
        val color = io.dcloud.uts.UTSAndroid.convertToNativeColor(value, 0)
        if (color == 0 && io.dcloud.uts.UTSAndroid.convertToNativeColor(value, 1) == 1) throw IllegalArgumentException("not a colour: $value")
        return color
    }
}
