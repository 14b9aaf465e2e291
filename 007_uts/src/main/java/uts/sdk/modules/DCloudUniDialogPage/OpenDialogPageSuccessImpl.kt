/*
 * Success result for openDialogPage; errMsg defaults to "openDialogPage: ok".
 */
package uts.sdk.modules.DCloudUniDialogPage

open class OpenDialogPageSuccessImpl : OpenDialogPageSuccess {
	override lateinit var errMsg: String
	constructor(errMsg: String = "openDialogPage: ok") {
		this.errMsg = errMsg
	}
}
