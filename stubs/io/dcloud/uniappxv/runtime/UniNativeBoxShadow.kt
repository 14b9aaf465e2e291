// Stand-in for the uni-app x host's box-shadow style value.
package io.dcloud.uniappxv.runtime

import android.graphics.Color

open class UniNativeBoxShadow {
    var offsetX = 0f
    var offsetY = 0f
    var blurRadius = 0f
    var spreadRadius = 0f
    var color = Color.BLACK
}
