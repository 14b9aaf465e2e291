/*
 * Exposes the ad plugin's script-facing functions. Each one validates its inputs and checks the
 * current Activity, then either reports a failure through the caller's callback as an error event
 * or hands off to KuYingAdNative with a callback adapter. The adapters turn the native layer's
 * positional arguments into KuYingSplashEvent or KuYingRewardEvent objects. Validation failures
 * call back synchronously, and the native layer is never reached.
 */
package uts.sdk.modules.kuyingAd

import io.dcloud.uts.compareTo
import io.dcloud.uts.UTSAndroid
import io.dcloud.uts.UTSNumber

fun getPluginStatus(): String {
	return "ready:kuying-ad:app-android"
}

fun isSupported(): Boolean {
	return true
}

/**
 * Checks run in this order: blank appId or appKey, then a timeout of 0 or less, then a missing
 * application context. The first failure produces the only callback.
 */
fun initialize(appId: String, appKey: String, debug: Boolean, timeoutMs: Number, callback: (KuYingInitResult) -> Unit): Unit {
	if (appId.trim().isEmpty() || appKey.trim().isEmpty()) {
		callback(KuYingInitResult(false, "invalid_config", "appId 与 appKey 不能为空", ""))
		return
	}
	if (timeoutMs.compareTo(0) <= 0) {
		callback(KuYingInitResult(false, "invalid_config", "timeoutMs 必须大于零", ""))
		return
	}
	val appContext = UTSAndroid.getAppContext()
	if (appContext == null) {
		callback(KuYingInitResult(false, "context_unavailable", "Android Application Context 不可用", ""))
		return
	}
	KuYingAdNative.initialize(appContext, appId, appKey, debug, timeoutMs) { success, code, message, sdkVersion ->
		callback(KuYingInitResult(success, code, message, sdkVersion))
	}
}

/**
 * Loads without showing, and the ad waits for showPreloadedSplash. A blank userId is accepted and
 * simply not attached.
 */
fun preloadSplash(
	placementId: String,
	userId: String,
	timeoutMs: Number,
	callback: (KuYingSplashEvent) -> Unit,
): Unit {
	if (!validateSplashOptions(placementId, timeoutMs, callback)) {
		return
	}
	val activity = UTSAndroid.getUniActivity()
	if (activity == null || activity.isFinishing || activity.isDestroyed) {
		callback(errorEvent("activity_unavailable", "当前 Activity 不可用", placementId))
		return
	}
	KuYingAdNative.preload(activity, placementId, userId, timeoutMs, nativeEventCallback(callback))
}

/**
 * Only timeoutMs is checked here; whether a preloaded ad exists is decided natively. With no
 * usable Activity, the pending splash is destroyed before the error is reported.
 */
fun showPreloadedSplash(timeoutMs: Number, callback: (KuYingSplashEvent) -> Unit): Unit {
	if (timeoutMs.compareTo(0) <= 0) {
		callback(errorEvent("invalid_config", "timeoutMs 必须大于零", ""))
		return
	}
	val activity = UTSAndroid.getUniActivity()
	if (activity == null || activity.isFinishing || activity.isDestroyed) {
		KuYingAdNative.destroy()
		callback(errorEvent("activity_unavailable", "当前 Activity 不可用", ""))
		return
	}
	KuYingAdNative.showPreloaded(activity, timeoutMs, nativeEventCallback(callback))
}

fun loadAndShowSplash(
	placementId: String,
	userId: String,
	timeoutMs: Number,
	callback: (KuYingSplashEvent) -> Unit,
): Unit {
	if (!validateSplashOptions(placementId, timeoutMs, callback)) {
		return
	}
	val activity = UTSAndroid.getUniActivity()
	if (activity == null || activity.isFinishing || activity.isDestroyed) {
		callback(errorEvent("activity_unavailable", "当前 Activity 不可用", placementId))
		return
	}
	KuYingAdNative.loadAndShow(activity, placementId, userId, timeoutMs, nativeEventCallback(callback))
}

/**
 * cancelSplash and destroySplash both end the current splash with an error event, reported with
 * code cancelled or destroyed.
 */
fun cancelSplash(): Unit {
	KuYingAdNative.cancel()
}

fun destroySplash(): Unit {
	KuYingAdNative.destroy()
}

/**
 * Besides the splash checks, the reward flow requires a non-blank userId.
 */
fun loadAndShowReward(
	placementId: String,
	userId: String,
	timeoutMs: Number,
	callback: (KuYingRewardEvent) -> Unit,
): Unit {
	if (!validateRewardOptions(placementId, userId, timeoutMs, callback)) {
		return
	}
	val activity = UTSAndroid.getUniActivity()
	if (activity == null || activity.isFinishing || activity.isDestroyed) {
		callback(rewardErrorEvent("activity_unavailable", "当前 Activity 不可用", placementId))
		return
	}
	KuYingAdNative.loadAndShowReward(
		activity,
		placementId,
		userId,
		timeoutMs,
		nativeRewardEventCallback(callback),
	)
}

fun cancelReward(): Unit {
	KuYingAdNative.cancelReward()
}

fun destroyReward(): Unit {
	KuYingAdNative.destroyReward()
}

/**
 * Reports the first failing check and returns false. A blank placementId is reported with an empty
 * placementId.
 */
fun validateSplashOptions(
	placementId: String,
	timeoutMs: Number,
	callback: (KuYingSplashEvent) -> Unit,
): Boolean {
	if (placementId.trim().isEmpty()) {
		callback(errorEvent("invalid_config", "placementId 不能为空", ""))
		return false
	}
	if (timeoutMs.compareTo(0) <= 0) {
		callback(errorEvent("invalid_config", "timeoutMs 必须大于零", placementId))
		return false
	}
	return true
}

fun validateRewardOptions(
	placementId: String,
	userId: String,
	timeoutMs: Number,
	callback: (KuYingRewardEvent) -> Unit,
): Boolean {
	if (placementId.trim().isEmpty()) {
		callback(rewardErrorEvent("invalid_config", "placementId 不能为空", ""))
		return false
	}
	// A blank userId gets its own code, empty_user_id, instead of invalid_config.
	if (userId.trim().isEmpty()) {
		callback(rewardErrorEvent("empty_user_id", "userId 不能为空", placementId))
		return false
	}
	if (timeoutMs.compareTo(0) <= 0) {
		callback(rewardErrorEvent("invalid_config", "timeoutMs 必须大于零", placementId))
		return false
	}
	return true
}

/**
 * Maps the native layer's seven positional arguments onto a KuYingSplashEvent. success is true for
 * every status except error and timeout, so a timeout event with code load_timeout arrives with
 * success false.
 */
fun nativeEventCallback(
	callback: (KuYingSplashEvent) -> Unit,
): (String, String, String, Boolean, String, Int, String) -> Unit {
	return { status: String, code: String, message: String, shown: Boolean,
		placementId: String, nativeCode: Int, adExtraJson: String ->
		callback(
			KuYingSplashEvent(
				status != "error" && status != "timeout",
				code,
				status,
				message,
				shown,
				placementId,
				UTSNumber.from(nativeCode),
				adExtraJson,
			),
		)
	}
}

/**
 * Same mapping as nativeEventCallback, plus the rewarded flag.
 */
fun nativeRewardEventCallback(
	callback: (KuYingRewardEvent) -> Unit,
): (String, String, String, Boolean, Boolean, String, Int, String) -> Unit {
	return { status: String,
		code: String,
		message: String,
		shown: Boolean,
		rewarded: Boolean,
		placementId: String,
		nativeCode: Int,
		adExtraJson: String ->
		callback(
			KuYingRewardEvent(
				status != "error" && status != "timeout",
				code,
				status,
				message,
				shown,
				rewarded,
				placementId,
				UTSNumber.from(nativeCode),
				adExtraJson,
			),
		)
	}
}

/**
 * Builds a local failure event with status error, not shown, native code 0 and no extra JSON.
 */
fun errorEvent(code: String, message: String, placementId: String): KuYingSplashEvent {
	return KuYingSplashEvent(false, code, "error", message, false, placementId, 0, "")
}

fun rewardErrorEvent(
	code: String,
	message: String,
	placementId: String,
): KuYingRewardEvent {
	return KuYingRewardEvent(
		false,
		code,
		"error",
		message,
		false,
		false,
		placementId,
		0,
		"",
	)
}
