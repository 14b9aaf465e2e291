/*
 * Holds the arguments and callbacks for openDialogPage. Only url must be given, and every other
 * property defaults to null.
 */
package uts.sdk.modules.DCloudUniDialogPage

import io.dcloud.uniapp.extapi.AsyncApiResult
import io.dcloud.uniappxv.runtime.UniPage
import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSObject

open class OpenDialogPageOptions : UTSObject {
	/**
	 * url is lateinit, so reading it before assignment would throw, but the constructor always
	 * sets it first.
	 */
	@JsonNotNull
	open lateinit var url: String
	open var animationType: String? = null
	open var animationDuration: Number? = null
	open var disableEscBack: Boolean? = null
	open var parentPage: UniPage? = null
	open var triggerParentHide: Boolean? = null
	/**
	 * openDialogPage calls success or fail once for the outcome, then calls complete with that
	 * same result object.
	 */
	open var success: ((res: OpenDialogPageSuccess) -> Unit)? = null
	open var fail: ((error: OpenDialogPageFail) -> Unit)? = null
	open var complete: ((res: AsyncApiResult) -> Unit)? = null
	/**
	 * Each argument is copied into the matching property, so any argument left out stays null.
	 */
	constructor(url: String, animationType: String? = null, animationDuration: Number? = null, disableEscBack: Boolean? = null, parentPage: UniPage? = null, triggerParentHide: Boolean? = null, success: ((res: OpenDialogPageSuccess) -> Unit)? = null, fail: ((error: OpenDialogPageFail) -> Unit)? = null, complete: ((res: AsyncApiResult) -> Unit)? = null) : super() {
		this.url = url
		this.animationType = animationType
		this.animationDuration = animationDuration
		this.disableEscBack = disableEscBack
		this.parentPage = parentPage
		this.triggerParentHide = triggerParentHide
		this.success = success
		this.fail = fail
		this.complete = complete
	}
}
