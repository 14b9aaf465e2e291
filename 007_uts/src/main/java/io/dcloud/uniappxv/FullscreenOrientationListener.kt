package io.dcloud.uniappxv

import android.app.Activity
import android.view.OrientationEventListener
import android.view.View
import io.dcloud.uniappxv.utils.ValueHelper

/**
 * For fullscreen with orientation "auto": on each orientation change, re-applies the fullscreen
 * layout's size to the element's width (6) and height (7) styles.
 */
class FullscreenOrientationListener(activity: Activity, private val layout: View, private val element: UniBaseElement) :
    OrientationEventListener(activity) {
    override fun onOrientationChanged(orientation: Int) {
        if (layout.width > 0 && layout.height > 0) {
            element.applyStyleProperty(6, "${ValueHelper.value2dip(layout.width.toFloat())}px")
            element.applyStyleProperty(7, "${ValueHelper.value2dip(layout.height.toFloat())}px")
        }
    }
}
