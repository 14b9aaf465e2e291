/*
 * Success result given to hideLoading callbacks, with message hideLoading:ok by default.
 */
package uts.sdk.modules.DCloudUniShowLoading

open class HideLoadingSuccessImpl : HideLoadingSuccess {
	constructor(errMsg: String = "hideLoading:ok") {
		this.errMsg = errMsg;
	}
	override lateinit var errMsg: String
}
