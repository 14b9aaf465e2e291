/*
 * Success result given to showLoading callbacks, with message showLoading:ok by default.
 */
package uts.sdk.modules.DCloudUniShowLoading

open class ShowLoadingSuccessImpl : ShowLoadingSuccess {
	constructor(errMsg: String = "showLoading:ok") {
		this.errMsg = errMsg;
	}
	override lateinit var errMsg: String
}
