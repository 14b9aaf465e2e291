// Stand-in for the uni-app x host engine: the running app (id 0), found by id, whether it runs a JS engine, and its open pages (the page stack's, with their dialog pages) by page id.
package io.dcloud.uniappxv

import io.dcloud.uniappxv.runtime.UniPage

object HostEngine {
    class Engine {
        var isJSEngine = true
    }

    class PageManager {
        val pages: Map<Int, UniPage>
            get() = ActivityPage.stack.flatMap { listOf(it) + it.dialogPages }.associateBy { it.pageId }
    }

    class UniApp(val appId: Int) {
        val engine = Engine()
        val id: Int
            get() = appId

        /** The host's image pipeline is not rebuilt: no load starts (null). */
        fun loadBitmap(path: String, width: Int, height: Int, listener: io.dcloud.uniappxv.runtime.BitmapListener): Any? = null
        val pageManager = PageManager()
    }

    var currentApp: UniApp? = UniApp(0)

    fun findAppById(appId: Int): UniApp? = currentApp?.takeIf { it.appId == appId }
}
