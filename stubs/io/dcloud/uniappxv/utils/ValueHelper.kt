// Stand-in for the uni-app x host's value helpers: pixel sizes as the page's CSS px (dp).
package io.dcloud.uniappxv.utils

import android.content.res.Resources

object ValueHelper {
    fun value2dip(px: Float): Float = px / Resources.getSystem().displayMetrics.density
}
