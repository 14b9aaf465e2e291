package uts.sdk.modules.DCloudUniCanvasDom2

import android.view.ViewGroup
import io.dcloud.canvas.UniCanvasView
import io.dcloud.uniappxv.runtime.ExtElementRegister
import io.dcloud.uniappxv.runtime.UniNativeViewElementImpl
import io.dcloud.uniappxv.runtime.UniViewElementImpl
import io.dcloud.uts.autoregister.UTSAutoRegister

/**
 * The canvas tag's element: bindView puts a canvas view in it, and onViewReady callbacks run once
 * notifyViewReady says the view is ready (at once when it already is).
 */
open class UniCanvasElement : UniViewElementImpl() {
    override var tagName: String = "CANVAS"
    override var nodeName: String = "CANVAS"
    /** The canvas view, made on first use; bindView puts it in the element. */
    val renderView: UniCanvasView by lazy { UniCanvasView(UniNativeViewElementImpl(androidActivity)) }
    private var ready = false
    private val readyCallbacks = ArrayList<() -> Unit>()

    fun onViewReady(callback: () -> Unit) {
        if (ready) callback() else readyCallbacks.add(callback)
    }

    fun notifyViewReady() {
        ready = true
        val callbacks = readyCallbacks.toList()
        readyCallbacks.clear()
        callbacks.forEach { it() }
    }

    fun bindView() {
        bindAndroidView(renderView)
    }

    fun uni_destroy() {
        renderView.destroy()
        (renderView.parent as? ViewGroup)?.removeView(renderView)
        ready = false
    }
}

open class UniCanvasElementRegister {
    companion object {
        @UTSAutoRegister
        fun registerComponent() {
            ExtElementRegister.registerElement("canvas", UniCanvasElement::class)
        }
    }
}
