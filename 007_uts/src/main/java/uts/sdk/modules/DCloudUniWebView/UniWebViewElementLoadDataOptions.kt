/*
 * Holds the arguments for UniWebViewElement.loadData; only data is required, and the rest default
 * to null.
 */
package uts.sdk.modules.DCloudUniWebView

import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSObject

open class UniWebViewElementLoadDataOptions (
	@JsonNotNull
	var data: String,
	var baseURL: String? = null,
	var mimeType: String? = null,
	var encoding: String? = null,
) : UTSObject()
