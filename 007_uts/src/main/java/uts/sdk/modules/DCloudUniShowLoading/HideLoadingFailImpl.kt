/*
 * Failure result passed to hideLoading's fail and complete callbacks; its defaults are the message
 * hideLoading:fail cancel and code 4.
 */
package uts.sdk.modules.DCloudUniShowLoading

import io.dcloud.uniapp.UniError

open class HideLoadingFailImpl : UniError, HideLoadingFail {
	constructor(errMsg: String = "hideLoading:fail cancel", errCode: Number = 4): super() {
		this.errMsg = errMsg
		this.errCode = errCode;
	}
	override lateinit var errCode: Number
}
