/*
 * Exposes the plugin's Android entry points to the JS side. Each function reads the application
 * context from UTSAndroid and, when one exists, hands the work to DesktopWidgetAndroidNative and
 * passes its result back unchanged. When no context exists, each returns a fixed fallback instead:
 * false, a status string, or a JSON string. isSupported is that same context check in reusable
 * form, and getPluginStatus builds on it. getInstalledWidgetFamilies is the only asynchronous
 * entry, wrapping its lookup in a suspend block exposed as a UTSPromise. The Harmony functions at
 * the end are fixed stubs.
 */
package uts.sdk.modules.desktopWidget

import io.dcloud.uts.UTSAndroid
import io.dcloud.uts.UTSPromise
import io.dcloud.uts.wrapUTSPromise
import org.json.JSONException

/**
 * Support means only that an application context is available right now; nothing here probes the
 * launcher or widget host.
 */
fun isSupported(): Boolean {
	return UTSAndroid.getAppContext() != null
}

/**
 * Picks one of two fixed strings based solely on isSupported, so it changes whenever the context
 * becomes available or is lost.
 */
fun getPluginStatus(): String {
	if (!isSupported()) {
		return "context_unavailable:desktop-widget:app-android"
	}
	return "ready:desktop-widget:app-android"
}

/**
 * The context is read inside the suspend block rather than before it. Without a context the
 * promise resolves with a JSON object marking all four families false, rather than rejecting.
 */
fun getInstalledWidgetFamilies(): UTSPromise<String> {
	return wrapUTSPromise(suspend {
		val appContext = UTSAndroid.getAppContext()
		if (appContext == null) {
			"{\"countdown\":false,\"budget\":false,\"income\":false,\"calendar\":false}"
		} else {
			DesktopWidgetAndroidNative.getInstalledFamiliesJson(appContext)
		}
	})
}

/**
 * Every update, clear and reload function below follows this shape: false when no context exists,
 * otherwise the native call's boolean is returned unchanged.
 */
fun syncCredentialContext(token: String, env: String, apiBaseUrl: String, clientSecret: String): Boolean {
	val appContext = UTSAndroid.getAppContext() ?: return false
	return DesktopWidgetAndroidNative.syncCredentialContext(appContext, token, env, apiBaseUrl, clientSecret)
}

fun updateCountdownSnapshot(snapshotJson: String): Boolean {
	val appContext = UTSAndroid.getAppContext() ?: return false
	return DesktopWidgetAndroidNative.updateCountdownSnapshot(appContext, snapshotJson)
}

fun updateBudgetSnapshot(snapshotJson: String): Boolean {
	val appContext = UTSAndroid.getAppContext() ?: return false
	return DesktopWidgetAndroidNative.updateBudgetSnapshot(appContext, snapshotJson)
}

fun updateIncomeExpenditureSnapshot(snapshotJson: String): Boolean {
	val appContext = UTSAndroid.getAppContext() ?: return false
	return DesktopWidgetAndroidNative.updateIncomeExpenditureSnapshot(appContext, snapshotJson)
}

fun updateCalendarStatSnapshot(snapshotJson: String): Boolean {
	val appContext = UTSAndroid.getAppContext() ?: return false
	return DesktopWidgetAndroidNative.updateCalendarStatSnapshot(appContext, snapshotJson)
}

fun updateVipStatus(isVip: Boolean): Boolean {
	val appContext = UTSAndroid.getAppContext() ?: return false
	return DesktopWidgetAndroidNative.updateVipStatus(appContext, isVip)
}

fun clearAllSnapshots(): Boolean {
	val appContext = UTSAndroid.getAppContext() ?: return false
	return DesktopWidgetAndroidNative.clearAllSnapshots(appContext)
}

fun reloadAllWidgets(): Boolean {
	val appContext = UTSAndroid.getAppContext() ?: return false
	return DesktopWidgetAndroidNative.reloadAllWidgets(appContext)
}

/**
 * The no-context path returns a fixed JSON error string without touching any JSON API. Only the
 * native self-check can raise the declared JSONException.
 */
@Throws(JSONException::class)
fun runNativeSelfCheck(): String {
	val appContext = UTSAndroid.getAppContext() ?: return "{\"ok\":false,\"error\":\"context_unavailable\"}"
	return DesktopWidgetAndroidNative.runNativeSelfCheck(appContext)
}

// Harmony-only feature; always false on Android.
fun consumeFormAddPendingSync(): Boolean {
	return false
}

// Harmony-only feature; always false on Android.
fun isHarmonyFormAddObserverReady(): Boolean {
	return false
}

// Harmony-only feature; no-op on Android.
fun setHarmonyWidgetResumeCallback(_callback: (sceneKey: String) -> Unit) {
}
