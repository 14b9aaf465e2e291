/*
 * Opens and closes the system loading dialog page. showLoading derives four event names from one
 * unique prefix and registers listeners for the ready, success and fail events. It then opens the
 * dialog page with those names in its query string. When the page signals ready, it is sent a JSON
 * copy of the options, and its success or fail event triggers the caller's callbacks. hideLoading
 * searches only the top page's system dialogs and closes either every loading dialog or just the
 * one given.
 */
@file:JvmName("IndexKt")

package uts.sdk.modules.DCloudUniShowLoading

import io.dcloud.uniapp.extapi.`$emit`
import io.dcloud.uniapp.extapi.`$off`
import io.dcloud.uniapp.extapi.`$on`
import io.dcloud.uniapp.extapi.closeDialogPage
import io.dcloud.uniapp.extapi.getCurrentPages
import io.dcloud.uniapp.extapi.openDialogPage
import io.dcloud.uniappxv.runtime.UniPage
import io.dcloud.uts.Date
import io.dcloud.uts.JSON
import io.dcloud.uts.Math
import io.dcloud.uts._uO
import io.dcloud.uts.minus
import io.dcloud.uts.times
import io.dcloud.uts.toString
import uts.sdk.modules.DCloudUniDialogPage.CloseDialogPageOptions
import uts.sdk.modules.DCloudUniDialogPage.OpenDialogPageFail
import uts.sdk.modules.DCloudUniDialogPage.OpenDialogPageOptions

/**
 * Returns the opened dialog page; if openDialogPage returns null, fail and complete get a default
 * ShowLoadingFailImpl and null is returned.
 */
val showLoading = fun (options: ShowLoadingOptions?): UniPage? {
	// one unique prefix shared by all event names of this loading dialog
	val eventNamePrefix = "uni_loading_" + Date.now().toString(10) + Math.floor(Math.random() * 10000000.0).toString(10)
	// Each suffix yields a name such as prefix_ready, and all four go to the page as query
	// parameters so it can emit or listen on the matching ones.
	val readyEventName = eventNamePrefix + "_ready"
	val optionsEventName = eventNamePrefix + "_options"
	val successEventName = eventNamePrefix + "_success"
	val failEventName = eventNamePrefix + "_fail"
	`$on`(readyEventName,fun(){
		// A JSON round trip sends the page a plain copy of the options; with null options an _uO()
		// value is sent instead.
		`$emit`(optionsEventName, if (options != null) JSON.parse(JSON.stringify(options)!!)!! else _uO())
	})
	// The res string is ignored: success always gets a fresh ShowLoadingSuccessImpl, then complete
	// gets the same object.
	`$on`(successEventName,fun(res: String){
		val result = ShowLoadingSuccessImpl()
		options?.success?.invoke(result)
		options?.complete?.invoke(result)
	})
	`$on`(failEventName,fun(){
		val result = ShowLoadingFailImpl()
		options?.fail?.invoke(result)
		options?.complete?.invoke(result)
	})
	val res= openDialogPage(
		OpenDialogPageOptions(SYSTEM_DIALOG_LOADING_PAGE_PATH + "?readyEventName=" + readyEventName + "&optionsEventName=" + optionsEventName + "&successEventName=" + successEventName + "&failEventName=" + failEventName,
			"none",
			fail = fun(e: OpenDialogPageFail){
				// When opening fails, the error text is prefixed and reported, and the three
				// listeners registered above are removed.
				val result = ShowLoadingFailImpl("showLoading failed, "+e.errMsg)
				options?.fail?.invoke(result)
				options?.complete?.invoke(result)
				`$off`(readyEventName, null)
				`$off`(successEventName, null)
				`$off`(failEventName, null)
			}
		)
	)
	// No success callback fires here; success is reported only when the page emits its success
	// event.
	if(res != null) {
		return res
	}else {
		val result = ShowLoadingFailImpl()
		options?.fail?.invoke(result)
		options?.complete?.invoke(result)
	}
	return null
}

/**
 * Route prefix of the loading dialog. showLoading appends a query string to it, and hideLoading
 * recognises loading dialogs by startsWith on it.
 */
val SYSTEM_DIALOG_LOADING_PAGE_PATH = "uni:showLoading";

val hideLoading = fun (options: HideLoadingOptions?) {
	val pages = getCurrentPages()
	// Only the topmost page is searched; a null entry reports a default HideLoadingFailImpl and
	// stops.
	val page:UniPage? = pages[pages.length-1]
	if(page == null){
		val result = HideLoadingFailImpl()
		options?.fail?.invoke(result)
		options?.complete?.invoke(result)
		return
	}
	val loadingPage = options?.loadingPage
	val systemPages = page.`$getSystemDialogPages`()
	// Walks the dialogs from last to first, skipping routes without the loading prefix. Without
	// loadingPage every loading dialog is closed; with one, only the identical instance is closed
	// and the loop ends.
	for (i in systemPages.length.toInt() - 1 downTo 0) {
		val child = systemPages[i]
		if(!child.route.startsWith(SYSTEM_DIALOG_LOADING_PAGE_PATH)){
			continue
		}
		if(loadingPage == null){
			closeDialogPage(
				CloseDialogPageOptions(child)
			)
		}else if(loadingPage === child){
			closeDialogPage(
				CloseDialogPageOptions(child)
			)
			break
		}
	}
	// Success is reported even when no loading dialog matched and nothing was closed.
	val result = HideLoadingSuccessImpl()
	options?.success?.invoke(result)
	options?.complete?.invoke(result)
}
