/*
 * Exposes the module's Android functions, most of which pass straight to DeviceReportAndroidNative
 * and turn null results into empty strings. collectDeviceIdentifiers builds a snapshot from system
 * info plus the Android ID and ext JSON, and leaves imei, oaid, idfa and every attribution field
 * empty or null.
 */
package uts.sdk.modules.deviceReport

import io.dcloud.uniapp.extapi.getSystemInfoSync
import io.dcloud.uts.UTSAndroid

fun isSupported(): Boolean {
	val context = UTSAndroid.appContext
	// Any app context counts as supported; only when there is none does a live, unfinished
	// activity decide.
	if (context != null) {
		return true
	}
	val activity = UTSAndroid.getUniActivity()
	return activity != null && !activity.isFinishing && !activity.isDestroyed
}

fun getPluginStatus(): String {
	if (!isSupported()) {
		return "no_context:device-report:app-android"
	}
	return "ready:device-report:app-android"
}

/** 返回加密后的载荷，失败时返回空字符串。*/
fun encryptDiePayload(plaintext: String): String {
	return DeviceReportAndroidNative.encryptDiePayload(plaintext) ?: ""
}

fun collectDeviceIdentifiers(privacyAgreed: Boolean): DeviceIdentifierSnapshot {
	val sysInfo = getSystemInfoSync()
	val androidIdVal = DeviceReportAndroidNative.getAndroidId(privacyAgreed)
	val ext = DeviceReportAndroidNative.buildAndroidExtJson()
	// OAID is left empty here and is available separately through fetchOaidAsync or
	// readCachedOaid.
	val snapshot = DeviceIdentifierSnapshot(
		imei = "",
		oaid = "",
		androidId = androidIdVal,
		idfa = "",
		model = sysInfo.model ?: "",
		brand = sysInfo.brand ?: "",
		osVersion = sysInfo.system ?: "",
		ext = ext,
		attribution = null,
		orgId = null,
		campaignId = null,
		conversionType = null,
		clickDate = null,
		adGroupId = null,
		countryOrRegion = null,
		keywordId = null
	)
	return snapshot
}

/** 异步获取 OAID，无结果时回调空字符串。*/
fun fetchOaidAsync(privacyAgreed: Boolean, callback: (String?) -> Unit) {
	DeviceReportAndroidNative.fetchOaidAsync(privacyAgreed) { oaid: String? ->
		callback(oaid ?: "")
	}
}

/** 读取已缓存的 OAID。*/
fun readCachedOaid(privacyAgreed: Boolean): String? {
	return DeviceReportAndroidNative.readCachedOaid(privacyAgreed)
}

fun clearOaidCache() {
	DeviceReportAndroidNative.clearOaidCache()
}

// 仅 iOS 实现，Android 端为空操作
fun performAppleAttribution() {
	// no-op
}
