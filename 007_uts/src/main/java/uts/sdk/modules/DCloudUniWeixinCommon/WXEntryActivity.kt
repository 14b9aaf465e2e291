/*
 * Receives callbacks from the WeChat SDK and forwards the results as app events. On creation, and
 * again on each new intent, the intent goes to an IWXAPI built from the manifest app id. The SDK
 * then calls onResp or onReq, which emit results where they apply and close the activity without
 * animation.
 */
package uts.sdk.modules.DCloudUniWeixinCommon

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import com.tencent.mm.opensdk.constants.ConstantsAPI
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import io.dcloud.uniapp.extapi.`$emit`
import io.dcloud.uts._uO

open class WXEntryActivity : Activity, IWXAPIEventHandler {
	private var api: IWXAPI? = null
	
	constructor() : super() {
	}
	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		api = WXAPIFactory.createWXAPI(this, getWXAppId())
		api?.handleIntent(this.getIntent(), this)
	}
	override fun onNewIntent(intent: Intent) {
		super.onNewIntent(intent)
		
		// Replaces the stored intent so later getIntent calls see this delivery, not the one that
		// launched the activity.
		this.setIntent(intent)
		api?.handleIntent(intent, this)
	}
	override fun onResp(resp: BaseResp) {
		// Login results go to "uni-oauth-weixin" and share results go to "uni-share-weixin". Other
		// response types emit nothing but still close the activity.
		if (resp.getType() == ConstantsAPI.COMMAND_SENDAUTH) {
			if (resp is SendAuth.Resp) {
				val respMap = resp
				`$emit`("uni-oauth-weixin", _uO (
					"errCode" to respMap.errCode,
					"authResult" to respMap.authResult,
					"code" to respMap.code,
					"country" to respMap.country,
					"lang" to respMap.lang,
					"state" to respMap.state,
					"url" to respMap.url
				))
			}
		} else if (resp.getType() == ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX) {
			`$emit`("uni-share-weixin", _uO(
				"transaction" to resp.transaction,
				"errCode" to resp.errCode,
				"errStr" to resp.errStr
			))
		}
		finish()
		// Zero resource ids suppress the exit animation.
		this.overridePendingTransition(0, 0)
	}
	override fun onReq(req: BaseReq) {
		finish()
		this.overridePendingTransition(0, 0)
	}
	
	// Reads the WeChat app id from the application's manifest meta-data
	private fun getWXAppId(): String {
		val ai = packageManager.getApplicationInfo(this.getPackageName(), PackageManager.GET_META_DATA)
		// Returns an empty string when the key is absent.
		return ai.metaData.getString("WX_APPID", "")
	}
}
