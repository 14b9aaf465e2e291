package uts.sdk.modules.DCloudUniShareWeixin

import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSObject

/**
 * 微信分享文字消息
 */
open class ShareTextOptions(
	@JsonNotNull
	var scene: Int = 0, 
	@JsonNotNull
	var text: String, 
	var title: String? = null, 
	var description: String? = null
) : UTSObject()
