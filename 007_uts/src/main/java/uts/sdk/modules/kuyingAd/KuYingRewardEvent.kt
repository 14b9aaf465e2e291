/*
 * Reward event passed to script callbacks. success is false only for error and timeout statuses,
 * and nativeCode stays 0 unless an ad error carried a numeric code.
 */
package uts.sdk.modules.kuyingAd

import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSObject

open class KuYingRewardEvent (
	@JsonNotNull
	var success: Boolean = false,
	@JsonNotNull
	var code: String,
	@JsonNotNull
	var event: String,
	@JsonNotNull
	var message: String,
	@JsonNotNull
	var shown: Boolean = false,
	@JsonNotNull
	var rewarded: Boolean = false,
	@JsonNotNull
	var placementId: String,
	@JsonNotNull
	var nativeCode: Number,
	@JsonNotNull
	var adExtraJson: String
) : UTSObject()
