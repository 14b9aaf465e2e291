/*
 * Builds a WeChat OAuth error whose message is the text registered for errCode, with errMsg
 * appended as the reason.
 */
package uts.sdk.modules.DCloudUniOauthWeixin

import io.dcloud.uniapp.UniError
import uts.sdk.modules.DCloudUniOauth.IOauthFail

open class OauthWeixinFailImpl(errCode: Number, errMsg: String? = null) : UniError(), IOauthFail {
    init {
        this.errSubject = oauthWeixinUniErrorSubject;
        this.errCode = errCode;
        var prefix = oauthWeixinUniErrors[errCode] ?: ""
        if (errMsg != null) {
            // A missing registered text leaves errMsg alone.
            this.errMsg = (if (prefix.length > 0) "$prefix, the reason: " else "") + "$errMsg"
        } else {
            this.errMsg = prefix
        }
    }
}
