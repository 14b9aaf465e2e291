/*
 * Turns deep links that arrive in the host Activity's Intent into route names and delivers them
 * either as the app's single initial route or to a registered listener. Every public entry point
 * calls ensureRouteObserver first, which installs a one-time resume hook, so the current Intent is
 * re-read on each resume. A consumed flag stored in the Intent stops the same link from being
 * handled twice. Links that arrive after startup go to routeListener, or wait in pendingRoutes
 * when no listener is set. takeInitialRoute closes the startup window.
 */
package uts.sdk.modules.deepLink

import io.dcloud.uts.UTSAndroid
import io.dcloud.uts.UTSArray
import io.dcloud.uts.compareTo
import io.dcloud.uts.indexOf
import io.dcloud.uts.numberEquals
import io.dcloud.uts.substring
import io.dcloud.uts.toLowerCase

fun isSupported() : Boolean {
	return true
}

fun getPluginStatus() : String {
	return "ok:deep-link:app-android:intent-resume-hook"
}

val DEEP_LINK_PREFIX = "jingshajizhang://"
val CONSUMED_EXTRA = "uts.deep_link.route_consumed"

var initialWindowOpen = true
var initialRoute : String? = null
var routeListener : ((String) -> Unit)? = null
var observerRegistered = false
val pendingRoutes = UTSArray<String>()

fun parseExternalRoute(rawRoute : String) : String? {
	val lower = rawRoute.trim().toLowerCase()
	if (!lower.startsWith(DEEP_LINK_PREFIX)) {
		return null
	}
	var route = lower.substring(DEEP_LINK_PREFIX.length)
	val queryIndex = route.indexOf("?")
	if (queryIndex >= 0) {
		route = route.substring(0, queryIndex)
	}
	val hashIndex = route.indexOf("#")
	if (hashIndex >= 0) {
		route = route.substring(0, hashIndex)
	}
	if (route.endsWith("/")) {
		route = route.substring(0, route.length - 1)
	}
	when (route) {
		"home",
		"record",
		"auto_bookkeeping",
		"time_manage",
		"budget_manage",
		"expense_calendar",
		"ai_data_sharing",
		"member_center" ->
			return route
		// 未知路由回退到首页
		else ->
			return "home"
	}
}

/**
 * Routes with no listener queue in arrival order, and exceptions thrown by the listener are
 * swallowed.
 */
fun dispatchRoute(target : String) {
	val listener = routeListener
	if (listener == null) {
		pendingRoutes.push(target)
		return
	}
	try {
		listener(target)
	} catch (error : Throwable) {
	}
}

fun captureExternalRoute(rawRoute : String) : Boolean {
	val route = parseExternalRoute(rawRoute)
	if (route == null) {
		return false
	}
	// Only the first route seen while the startup window is open is held back. Later routes are
	// dispatched, even if the window is still open.
	if (initialWindowOpen && initialRoute == null) {
		initialRoute = route
	} else {
		dispatchRoute(route)
	}
	return true
}

fun captureCurrentIntent() {
	val activity = UTSAndroid.getUniActivity()
	if (activity == null) {
		return
	}
	val intent = activity.getIntent()
	// Returns early for an Intent that was already consumed, so resuming the app with the same
	// Intent does nothing.
	if (intent == null || intent.getBooleanExtra(CONSUMED_EXTRA, false)) {
		return
	}
	val rawRoute = intent.getDataString()
	if (rawRoute == null) {
		return
	}
	// 标记已消费，避免同一 Intent 在恢复时被重复处理
	if (captureExternalRoute(rawRoute)) {
		// The Intent is marked only when the prefix matched. Non-matching links stay unmarked and
		// are parsed again on each resume.
		intent.putExtra(CONSUMED_EXTRA, true)
	}
}

fun ensureRouteObserver() {
	if (observerRegistered) {
		return
	}
	observerRegistered = true
	UTSAndroid.onAppActivityResume {
		captureCurrentIntent()
	}
	captureCurrentIntent()
}

fun takeInitialRoute() : String? {
	ensureRouteObserver()
	captureCurrentIntent()
	// After this point, every newly captured route goes through dispatchRoute.
	initialWindowOpen = false
	val route = initialRoute
	initialRoute = null
	return route
}

fun takePendingRoute() : String? {
	ensureRouteObserver()
	captureCurrentIntent()
	if (numberEquals(pendingRoutes.length, 0)) {
		return null
	}
	val route = pendingRoutes[0]
	pendingRoutes.splice(0, 1)
	return route
}

fun onRoute(listener : (String) -> Unit) {
	ensureRouteObserver()
	routeListener = listener
	// The listener is checked again on each pass because it may call offRoute while the queue is
	// draining, which leaves the rest of the queue in place.
	while (pendingRoutes.length > 0 && routeListener != null) {
		val route = pendingRoutes[0]
		pendingRoutes.splice(0, 1)
		val currentListener = routeListener
		if (currentListener != null) {
			try {
				currentListener(route)
			} catch (error : Throwable) {
			}
		}
	}
}

fun offRoute() {
	routeListener = null
}
