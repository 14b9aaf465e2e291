package uts.sdk.modules.DCloudUniOauthWeixin

import io.dcloud.uts.Map
import io.dcloud.uts._uA
import uts.sdk.modules.DCloudUniOauth.UniOAuthProvider

interface UniOAuthWeixinProvider : UniOAuthProvider {
    override var id: String
    var description: String
    var isWeChatInstalled: Boolean
    var isAppExist: Boolean?
}

val oauthWeixinUniErrorSubject = "uni-oauth-weixin"

val oauthWeixinUniErrors = Map<Number, String>(
    _uA(
        _uA<Any>(1310500, "未配置微信 AppID"),
        _uA<Any>(1310502, "微信未安装"),
        _uA<Any>(1310503, "用户拒绝授权"),
        _uA<Any>(1310507, "请求微信授权失败"),
        _uA<Any>(1310509, "用户取消授权")
    ))
