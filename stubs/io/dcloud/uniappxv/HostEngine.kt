// Stand-in for the uni-app x host engine: the running app (id 0), found by id, and whether it runs a JS engine.
package io.dcloud.uniappxv

object HostEngine {
    class Engine {
        var isJSEngine = true
    }

    class UniApp(val appId: Int) {
        val engine = Engine()
        val id: Int
            get() = appId

        /** The host's image pipeline is not rebuilt: no load starts (null). */
        fun loadBitmap(path: String, width: Int, height: Int, listener: io.dcloud.uniappxv.runtime.BitmapListener): Any? = null
    }

    var currentApp: UniApp? = UniApp(0)

    fun findAppById(appId: Int): UniApp? = currentApp?.takeIf { it.appId == appId }
}
