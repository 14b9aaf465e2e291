/*
 * Exposes a static preload that loads the GCanvas JNI layer ahead of use.
 */
package io.dcloud.canvas

import com.taobao.gcanvas.GCanvasJNI

import kotlin.jvm.JvmStatic

object CanvasRuntimeInitializer {
    @JvmStatic
    fun preload() {
        GCanvasJNI.load()
    }
}
