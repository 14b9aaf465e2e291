package uts.sdk.modules.DCloudUniOauth

import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSArray
import io.dcloud.uts.UTSObject

/**
 * 登录成功
 */
open class LoginSuccess(
	var errMsg: String? = null,
	/**
	 * 认证授权结果数据
	 */
	@JsonNotNull
	var authResult: Any,
	/**
	 * 授权临时票据
	 */
	@JsonNotNull
	var code: String,
	var anonymousCode: String? = null,
	var authCode: String? = null,
	var authErrorScopes: Any? = null,
	var authSuccessScopes: UTSArray<String>? = null,
	var appleInfo: AppleLoginAppleInfo? = null,
) : UTSObject() { }
