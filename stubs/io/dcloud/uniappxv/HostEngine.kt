// Stand-in for the uni-app x host engine: the running app (id 0), found by id, and whether it runs a JS engine.
package io.dcloud.uniappxv

object HostEngine {
    class Engine {
        var isJSEngine = true
    }

    class UniApp(val appId: Int) {
        val engine = Engine()
    }

    var currentApp: UniApp? = UniApp(0)

    fun findAppById(appId: Int): UniApp? = currentApp?.takeIf { it.appId == appId }
}
