/*
 * Turns Android intent URIs that start with DEEP_LINK_PREFIX into one of a fixed set of route
 * names for the script side. captureCurrentIntent reads the current activity's intent, marks it
 * with CONSUMED_EXTRA and passes its data string to captureExternalRoute. Until takeInitialRoute
 * runs, the first route is held in initialRoute. Later routes go to routeListener, or wait in
 * pendingRoutes until onRoute or takePendingRoute drains them. All state is shared top-level
 * variables, and takeInitialRoute, takePendingRoute and onRoute first call ensureRouteObserver so
 * that capture also runs on every activity resume.
 */
package uts.sdk.modules.deepLink

import io.dcloud.uts.UTSAndroid
import io.dcloud.uts.UTSArray
import io.dcloud.uts.compareTo
import io.dcloud.uts.indexOf
import io.dcloud.uts.numberEquals
import io.dcloud.uts.substring
import io.dcloud.uts.toLowerCase

val DEEP_LINK_PREFIX: String = "jingshajizhang://"

val CONSUMED_EXTRA: String = "uts.deep_link.route_consumed"

var initialWindowOpen: Boolean = true

var initialRoute: String? = null

val pendingRoutes: UTSArray<String> = UTSArray<String>()

var routeListener: ((target: String) -> Unit)? = null

var observerRegistered: Boolean = false

/**
 * Example: DEEP_LINK_PREFIX + " RECORD/?x=1 " is trimmed and lowercased, then loses "?x=1" and the
 * trailing slash, giving "record". An empty or unknown path falls back to "home", and only a
 * missing prefix returns null.
 */
fun parseExternalRoute(rawRoute: String): String? {
  val normalized = rawRoute.trim().toLowerCase()
  if (!normalized.startsWith(DEEP_LINK_PREFIX)) {
    return null
  }

  var candidate = normalized.substring(DEEP_LINK_PREFIX.length)
  val queryIndex = candidate.indexOf("?")
  if (queryIndex >= 0) {
    candidate = candidate.substring(0, queryIndex)
  }
  val fragmentIndex = candidate.indexOf("#")
  if (fragmentIndex >= 0) {
    candidate = candidate.substring(0, fragmentIndex)
  }
  if (candidate.endsWith("/")) {
    candidate = candidate.substring(0, candidate.length - 1)
  }

  return when (candidate) {
    "home", "auto_bookkeeping", "record", "time_manage", "expense_calendar",
    "budget_manage", "ai_data_sharing", "member_center" -> candidate
    else -> "home"
  }
}

fun dispatchRoute(target: String) {
  val listener = routeListener
  if (listener == null) {
    // Routes queue in arrival order, and onRoute or takePendingRoute removes them from the front.
    pendingRoutes.push(target)
    return
  }

  try {
    listener(target)
  } catch (_: Throwable) {
    // Errors thrown by the listener are ignored.
  }
}

fun captureExternalRoute(rawRoute: String): Boolean {
  val target = parseExternalRoute(rawRoute)
  if (target == null) {
    return false
  }

  // While the initial window is open, the first route is kept for takeInitialRoute.
  if (initialWindowOpen && initialRoute == null) {
    initialRoute = target
  } else {
    dispatchRoute(target)
  }
  return true
}

fun captureCurrentIntent() {
  val activity = UTSAndroid.getUniActivity() ?: return
  val intent = activity.intent ?: return
  // The flag is set below after a route is captured, so later resumes that show the same intent do
  // not capture it twice. An intent without the prefix is left unmarked.
  if (intent.getBooleanExtra(CONSUMED_EXTRA, false)) {
    return
  }

  val rawRoute = intent.getDataString() ?: return
  if (captureExternalRoute(rawRoute)) {
    intent.putExtra(CONSUMED_EXTRA, true)
  }
}

fun ensureRouteObserver(): Unit {
  if (observerRegistered) {
    return
  }
  observerRegistered = true

  UTSAndroid.onAppActivityResume {
    captureCurrentIntent()
  }
  captureCurrentIntent()
}

fun isSupported(): Boolean {
  return true
}

fun getPluginStatus(): String {
  return "ok:deep-link:app-android:intent-resume-hook"
}

fun takeInitialRoute(): String? {
  ensureRouteObserver()
  captureCurrentIntent()
  // After this call, captureExternalRoute dispatches every route instead of keeping it as the
  // initial one.
  initialWindowOpen = false
  val target = initialRoute
  initialRoute = null
  return target
}

fun takePendingRoute(): String? {
  ensureRouteObserver()
  captureCurrentIntent()
  if (numberEquals(pendingRoutes.length, 0)) {
    return null
  }

  val target = pendingRoutes[0]
  pendingRoutes.splice(0, 1)
  return target
}

fun onRoute(listener: (target: String) -> Unit): Unit {
  ensureRouteObserver()
  routeListener = listener
  // routeListener is read again on each pass, so an offRoute call from inside the listener stops
  // the draining and leaves the rest queued.
  while (pendingRoutes.length > 0 && routeListener != null) {
    val target = pendingRoutes[0]
    pendingRoutes.splice(0, 1)
    val currentListener = routeListener
    if (currentListener != null) {
      try {
        currentListener(target)
      } catch (_: Throwable) {
        // Errors thrown by the listener are ignored.
      }
    }
  }
}

fun offRoute(): Unit {
  routeListener = null
}
