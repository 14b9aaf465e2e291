/*
 * Result object passed to initialize callbacks: outcome, reason code, message and SDK version
 * string.
 */
package uts.sdk.modules.kuyingAd

import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSObject

open class KuYingInitResult (
	@JsonNotNull
	var success: Boolean = false,
	@JsonNotNull
	var code: String,
	@JsonNotNull
	var message: String,
	@JsonNotNull
	var sdkVersion: String
) : UTSObject()
