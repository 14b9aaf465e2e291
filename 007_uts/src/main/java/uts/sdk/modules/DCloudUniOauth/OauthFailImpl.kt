/*
 * Builds an error under the uni-oauth subject with its message from oauthUniErrors, or empty for
 * unlisted codes.
 */
package uts.sdk.modules.DCloudUniOauth

import io.dcloud.uniapp.UniError

open class OauthFailImpl(errCode: Number) : UniError(), IOauthFail {
    init {
        this.errSubject = oauthUniErrorSubject
        this.errCode = errCode
        this.errMsg = oauthUniErrors.get(errCode) ?: ""
    }
}
