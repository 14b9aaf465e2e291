// Stand-in for the uni-app x host's running app as page code reaches it, and its lookup by id.
package io.dcloud.uniappxv.runtime

import io.dcloud.uniappxv.HostEngine

typealias UniApp = HostEngine.UniApp

object UniAppUtil {
    fun findAppById(appId: Int): UniApp? = HostEngine.findAppById(appId)
}
