/*
 * Error reported when a share fails: a UniError that also serves as IShareFail, with every
 * instance tagged with the subject uni-share-weixin.
 */
package uts.sdk.modules.DCloudUniShareWeixin

import io.dcloud.uniapp.UniError
import uts.sdk.modules.DCloudUniShare.IShareFail

open class ShareWeixinError : UniError, IShareFail {
    constructor(errCode: Number, message: String): super() {
        this.errSubject = "uni-share-weixin"
        this.errCode = errCode;
        this.errMsg = message
    }
    /**
     * The constructor always assigns this lateinit field, so it is set before any read.
     */
    override lateinit var errCode: Number
}
