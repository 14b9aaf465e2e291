package uts.sdk.modules.DCloudUniShareWeixin

import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSObject

/**
 * 微信分享图片消息
 */
open class ShareImageOptions(
	@JsonNotNull
	var scene: Int = 0, 
	@JsonNotNull
	var imagePath: String, 
	var title: String? = null, 
	var description: String? = null
) : UTSObject()
