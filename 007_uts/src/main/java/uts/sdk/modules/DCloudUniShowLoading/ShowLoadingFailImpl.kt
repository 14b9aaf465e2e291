/*
 * Failure result for showLoading callbacks, defaulting to showLoading:fail cancel and code 4; a
 * prefixed message is used when the page can't open.
 */
package uts.sdk.modules.DCloudUniShowLoading

import io.dcloud.uniapp.UniError

open class ShowLoadingFailImpl : UniError, ShowLoadingFail {
	constructor(errMsg: String = "showLoading:fail cancel", errCode: Number = 4): super() {
		this.errMsg = errMsg
		this.errCode = errCode;
	}
	override lateinit var errCode: Number
}
