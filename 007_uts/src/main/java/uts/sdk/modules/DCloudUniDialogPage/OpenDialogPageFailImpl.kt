/*
 * Failure result for openDialogPage that stores the given message and an errCode defaulting to 4.
 */
package uts.sdk.modules.DCloudUniDialogPage

import io.dcloud.uniapp.UniError

open class OpenDialogPageFailImpl : UniError, OpenDialogPageFail {
	override lateinit var errCode: Number
	override lateinit var errMsg: String
	constructor(errMsg: String = "", errCode: Number = 4) : super() {
		this.errMsg = errMsg
		this.errCode = errCode
	}
}
