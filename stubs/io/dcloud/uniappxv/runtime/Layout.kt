// Stand-in for the uni-app x host's layout values: an element's box, the space the page layout offers a native view, the size it takes.
package io.dcloud.uniappxv.runtime

import android.view.View
import io.dcloud.uniappxv.bridge.UniNativeMeasureMode

open class DOMRect(var x: Number = 0, var y: Number = 0, var width: Number = 0, var height: Number = 0)

class UniNativeMeasureSpecification(val width: Float, val height: Float, val heightMode: UniNativeMeasureMode)

class UniLayoutSize(val width: Float, val height: Float)

/** The page layout's pass over a native view: it offers the parent's width and any height, and gives the view the height taken. */
internal fun layOut(view: View?, measure: ((UniNativeMeasureSpecification) -> UniLayoutSize)?) {
    if (view == null || measure == null) return
    val size = measure(UniNativeMeasureSpecification(((view.parent as? View)?.width ?: view.width).toFloat(), 0f, UniNativeMeasureMode.Undefined))
    view.layoutParams?.let { it.height = size.height.toInt(); view.requestLayout() }
}
