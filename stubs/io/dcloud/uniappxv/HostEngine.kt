// Stand-in for the uni-app x host engine: the running app and its open pages by page id.
package io.dcloud.uniappxv

import io.dcloud.uniappxv.runtime.UniPage

object HostEngine {
    var currentApp: UniApp? = UniApp(1)
}

class UniApp(val appId: Int) {
    val pageManager = PageManager()
}

class PageManager {
    val pages = HashMap<Int, UniPage>()
}
