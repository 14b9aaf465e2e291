/*
 * Builds a share error whose message is looked up by code in ShareUniErrors, with a fallback text
 * for unknown codes.
 */
package uts.sdk.modules.DCloudUniShare

import io.dcloud.uniapp.UniError

open class ShareFailImpl : UniError, IShareFail {
	override lateinit var errCode: Number
	constructor(errCode: Number) : super() {
		this.errSubject = ShareUniErrorSubject
		this.errCode = errCode
		this.errMsg = ShareUniErrors.get(errCode) ?: "未知错误"
	}
}
