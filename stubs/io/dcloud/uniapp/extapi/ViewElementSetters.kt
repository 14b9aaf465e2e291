// Stand-in for the uni-app x host's view element setters that the built-in renderers call (visibility, background colour).
package io.dcloud.uniapp.extapi

import android.view.View
import io.dcloud.uniappxv.runtime.UniViewElement

/** 1 hides the view (its space kept), else it shows. */
fun UniViewElement.visibility(value: Int) {
    getAndroidView<View>()?.visibility = if (value == 1) View.INVISIBLE else View.VISIBLE
}

fun UniViewElement.backgroundColor(value: Int) {
    getAndroidView<View>()?.setBackgroundColor(value)
}
