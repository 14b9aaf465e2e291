/*
 * Builds a map error under the map error subject, with its message looked up from the error code.
 */
package uts.sdk.modules.DCloudUniMapTencent

import io.dcloud.uniapp.UniError

open class MapContextFailImpl(errCode: Number) : UniError(), MapContextFail {
    override lateinit var errCode: Number
    init {
        errSubject = UniMapErrorSubject
        this.errCode = errCode
        // A code with no entry gives an empty message instead of null.
        errMsg = MapUniErrors.get(errCode) ?: ""
    }
}
