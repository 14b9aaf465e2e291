package uts.sdk.modules.DCloudUniCanvasDom2

import android.view.ViewGroup
import io.dcloud.canvas.UniCanvasView
import io.dcloud.uniappxv.runtime.UniNativeViewElement
import io.dcloud.uniappxv.runtime.UniNativeViewElementImpl

/**
 * A canvas drawn into a page's native-view element: its canvas view is bound there at once.
 */
open class UniNativeCanvas(val element: UniNativeViewElement) {
    val canvasView = UniCanvasView(element as UniNativeViewElementImpl)

    init {
        element.bindAndroidView(canvasView)
    }

    /** Ends the canvas's rendering and takes its view off the page. */
    fun destroy() {
        canvasView.destroy()
        (canvasView.parent as? ViewGroup)?.removeView(canvasView)
    }

    fun updateBackground(color: String) {
        canvasView.updateBackground(color)
    }
}
