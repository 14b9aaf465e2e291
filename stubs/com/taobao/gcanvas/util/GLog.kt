// Stand-in for GCanvas's log (the native GL renderer, not rebuilt): to Android's log.
package com.taobao.gcanvas.util

object GLog {
    @JvmStatic fun d(message: String) {
        android.util.Log.d("GCanvas", message)
    }
}
