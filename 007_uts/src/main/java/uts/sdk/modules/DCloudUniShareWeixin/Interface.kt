package uts.sdk.modules.DCloudUniShareWeixin

import uts.sdk.modules.DCloudUniShare.UniShareProvider

interface UniShareWeixinProvider : UniShareProvider {
    override var id: String
    var description: String
    var isWeChatInstalled: Boolean
    var isAppExist: Boolean?
}
