// Stand-in for the uni-app x host's value helpers: pixel sizes as the page's CSS px (dp).
package io.dcloud.uniappxv.utils

import android.content.res.Resources

object ValueHelper {
    fun value2dip(px: Float): Float = px / Resources.getSystem().displayMetrics.density

    fun value2px(dip: Number): Float = dip.toFloat() * Resources.getSystem().displayMetrics.density

    /** A value as script text (a whole number without ".0"); [default] for null. */
    fun value2String(value: Any?, default: String? = null): String? = when (value) {
        null -> default
        is Number -> value.toDouble().let { if (it % 1.0 == 0.0 && !it.isInfinite()) it.toLong().toString() else it.toString() }
        else -> value.toString()
    }

    /** A Boolean, or the text "true"/"false"; else [default]. */
    fun toBoolean(value: Any?, default: Boolean = false): Boolean = when (value) {
        is Boolean -> value
        "true" -> true
        "false" -> false
        else -> default
    }
}
