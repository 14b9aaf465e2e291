package uts.sdk.modules.DCloudUniShareWeixin

import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSObject

/**
 * 微信分享小程序消息
 */
open class ShareMiniProgramOptions(
	@JsonNotNull
	var scene: Int = 0, 
	@JsonNotNull
	var id: String, 
	var path: String? = null, 
	var miniprogramType: Int? = null, 
	var thumbData: ByteArray? = null, 
	var title: String? = null, 
	var description: String? = null, 
	var webpageUrl: String? = null
) : UTSObject()
