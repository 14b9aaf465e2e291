// Stand-in for the WeChat OpenSDK's API (WeChat is a sign-in and share service, not rebuilt): it answers like a phone without WeChat, unless a test sets WeChatStandIn.
package com.tencent.mm.opensdk.openapi

import android.content.Context
import android.content.Intent
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp

interface IWXAPIEventHandler {
    fun onReq(req: BaseReq)
    fun onResp(resp: BaseResp)
}

interface IWXAPI {
    fun registerApp(appId: String?): Boolean
    fun isWXAppInstalled(): Boolean
    fun getWXAppSupportAPI(): Int
    fun sendReq(req: BaseReq): Boolean
    fun handleIntent(intent: Intent?, handler: IWXAPIEventHandler?): Boolean
}

/** A test's control: whether WeChat is installed, what sendReq answers, and the requests it was sent. */
object WeChatStandIn : IWXAPI {
    @JvmField var installed = false
    @JvmField var sendReqResult = false
    @JvmField val sent = ArrayList<BaseReq>()

    override fun registerApp(appId: String?) = installed
    override fun isWXAppInstalled() = installed
    override fun getWXAppSupportAPI() = 0
    override fun sendReq(req: BaseReq): Boolean = installed && sendReqResult && sent.add(req)
    /** WeChat's replies are not delivered here: the entry activity's onResp takes them. */
    override fun handleIntent(intent: Intent?, handler: IWXAPIEventHandler?) = false
}

object WXAPIFactory {
    @JvmStatic
    @JvmOverloads
    fun createWXAPI(context: Context?, appId: String?, checkSignature: Boolean = false): IWXAPI = WeChatStandIn
}
