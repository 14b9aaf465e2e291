// Stand-in for GCanvas's JNI bridge (the native GL renderer, not rebuilt): plain calls that draw nothing; the last clear colour of each canvas is kept.
package com.taobao.gcanvas

import android.graphics.Bitmap

object GCanvasJNI {
    @JvmField val clearColors = HashMap<String, Int>()

    @JvmStatic fun load() {}
    @JvmStatic fun bindTexture(key: String, bitmap: Bitmap, id: Int, target: Int, level: Int, internalFormat: Int, format: Int, type: Int) {}
    @JvmStatic fun setClearColor(key: String, color: Int) { clearColors[key] = color }
    @JvmStatic fun flushCmd(key: String, force: Boolean) {}
    @JvmStatic fun setWrapperContextType(key: String, type: Int) {}
    @JvmStatic fun refreshArguments(key: String) {}
    @JvmStatic fun setWrapperHiQuality(key: String, hiQuality: Boolean) {}
}
