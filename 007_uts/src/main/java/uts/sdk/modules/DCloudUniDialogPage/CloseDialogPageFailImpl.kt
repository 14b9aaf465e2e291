/*
 * Failure result for closeDialogPage; the message is passed to the UniError constructor, and
 * errCode defaults to 4.
 */
package uts.sdk.modules.DCloudUniDialogPage

import io.dcloud.uniapp.UniError

open class CloseDialogPageFailImpl : UniError, CloseDialogPageFail {
	override lateinit var errCode: Number
	constructor(errMsg: String = "", errCode: Number = 4) : super(errMsg) {
		this.errCode = errCode
	}
}
