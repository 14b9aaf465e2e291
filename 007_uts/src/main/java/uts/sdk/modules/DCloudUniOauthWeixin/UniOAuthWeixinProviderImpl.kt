/*
 * Implements WeChat login on Android through the WeChat open SDK. The constructor reads the app id
 * from manifest meta-data, checks whether WeChat is installed, and creates and registers the
 * IWXAPI instance. These fields are set only during construction, so login sees the state as it
 * was then. login checks the app id and the installation, sends an auth request, and waits for one
 * "uni-oauth-weixin" event carrying the result. Each outcome calls success or fail, then complete
 * with the same value.
 */
package uts.sdk.modules.DCloudUniOauthWeixin

import android.content.pm.PackageManager
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import io.dcloud.uniapp.extapi.once
import io.dcloud.uts.UTSAndroid
import io.dcloud.uts.UTSJSONObject
import io.dcloud.uts._uO
import io.dcloud.uts.numberEquals
import uts.sdk.modules.DCloudUniOauth.GetUserInfoOptions
import uts.sdk.modules.DCloudUniOauth.LoginOptions
import uts.sdk.modules.DCloudUniOauth.LoginSuccess

open class UniOAuthWeixinProviderImpl : UniOAuthWeixinProvider {
    // 当前模块应用的 AppID
    private var appId: String = ""
    override var id: String = "weixin";
    override var description: String = "微信登录";
    override var isWeChatInstalled: Boolean = false // 检测微信是否安装
    override var isAppExist: Boolean? = false //true=已安装,false=未安装
    private var api: IWXAPI? = null

    init {
        // The app id must be set before isInstalled runs, because isInstalled builds its own API
        // object from this.appId.
        appId = getWXAppId()
        isWeChatInstalled = isInstalled()
        isAppExist = isWeChatInstalled
        // appId may be empty here when there is no context or no WX_APPID entry.
        api = WXAPIFactory.createWXAPI(UTSAndroid.getAppContext(), appId)
        if (api != null) {
            api!!.registerApp(appId)
        }
    }

    override fun login(options: LoginOptions) {
        // check appId
        if (appId.count() == 0) {
            val err = OauthWeixinFailImpl(1310500)
            options.fail?.invoke(err)
            options.complete?.invoke(err)
            return
        }

        // 尚未安装微信
        if (!this.isWeChatInstalled) {
            val err = OauthWeixinFailImpl(1310502)
            options.fail?.invoke(err)
            options.complete?.invoke(err)
            return
        }

        val req = SendAuth.Req()
        req.scope = "snsapi_userinfo"
        req.state = "wechat_sdk_dcloud_weixin_oauth"
        // The listener is registered only when sendReq returns true. A null api or a false result
        // is reported at once as 1310507.
        if (api !== null && api?.sendReq(req) == true) {
            once("uni-oauth-weixin", fun(userInfo: UTSJSONObject) {
                val errCode = userInfo.getNumber("errCode")

                // 授权成功
                if (numberEquals(errCode, 0)) {

                    var result: UTSJSONObject? = null
                    // With onlyAuthorize set to true, result stays null and authResult falls back
                    // to an empty object, while code is still filled in.
                    if (!(options.onlyAuthorize ?: false)) {
                        result = _uO(
                            "authResult" to userInfo.getBoolean("authResult", false),
                            "code" to userInfo.getString("code", ""),
                            "country" to userInfo.getString("country", ""),
                            "lang" to userInfo.getString("lang", ""),
                            "state" to userInfo.getString("state", ""),
                            "url" to userInfo.getString("url", ""),
                        )
                    }

                    val successData = LoginSuccess(
                        authResult = result ?: _uO(),
                        code = userInfo.getString("code", "")
                    )

                    options.success?.invoke(successData)
                    options.complete?.invoke(successData)
                } else if (numberEquals(errCode, -2)) {
                    val err = OauthWeixinFailImpl(1310509)
                    options.fail?.invoke(err)
                    options.complete?.invoke(err)
                } else if (numberEquals(errCode, -4)) {
                    val err = OauthWeixinFailImpl(1310503)
                    options.fail?.invoke(err)
                    options.complete?.invoke(err)
                } else {
                    val err = OauthWeixinFailImpl(1310507)
                    options.fail?.invoke(err)
                    options.complete?.invoke(err)
                }
            })
        } else {
            val err = OauthWeixinFailImpl(1310507)
            options.fail?.invoke(err)
            options.complete?.invoke(err)
        }
    }

    override fun getUserInfo(options: GetUserInfoOptions) {
        // 待实现
    }

    private fun getWXAppId(): String {
        val context = UTSAndroid.getAppContext()
        if (context == null) {
            return ""
        } else {
            val appInfo =
                    context.getPackageManager()
                            .getApplicationInfo(
                                    context.getPackageName(),
                                    PackageManager.GET_META_DATA
                            )
            // A missing WX_APPID key yields the default "", which login later rejects.
            return appInfo.metaData.getString("WX_APPID", "")
        }
    }

    private fun isInstalled(): Boolean {
        // This separate instance only queries installation; registerApp is never called on it.
        val api = WXAPIFactory.createWXAPI(UTSAndroid.getAppContext(), this.appId)
        return api.isWXAppInstalled()
    }
}
