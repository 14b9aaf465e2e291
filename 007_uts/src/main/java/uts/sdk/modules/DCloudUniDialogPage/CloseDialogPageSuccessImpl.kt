/*
 * Success result for closeDialogPage; errMsg defaults to "closeDialogPage: ok" when none is given.
 */
package uts.sdk.modules.DCloudUniDialogPage

import io.dcloud.uniapp.extapi.AsyncApiSuccessResult

open class CloseDialogPageSuccessImpl : AsyncApiSuccessResult {
	override lateinit var errMsg: String
	constructor(errMsg: String = "closeDialogPage: ok") {
		this.errMsg = errMsg
	}
}
