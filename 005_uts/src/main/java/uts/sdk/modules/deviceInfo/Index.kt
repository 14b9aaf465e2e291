/*
 * Exposes navigation-bar queries and one window tweak to the bridge. Each of these reads the
 * current uni activity and returns -1, or does nothing, if it is absent, finishing or destroyed.
 * getNavigationMode first checks vendor-specific settings through readOemGestureMode, then the
 * standard secure navigation_mode key. readSettingsInt supplies -1 for a missing resolver, a
 * missing key or a read failure. getVirtualNavigationState looks at root window insets instead of
 * settings. The three navigation functions catch Throwable, so failures show up as -1 or a no-op.
 */
package uts.sdk.modules.deviceInfo

import android.content.ContentResolver
import android.os.Build
import android.provider.Settings
import android.view.WindowInsets
import io.dcloud.uts.UTSAndroid
import io.dcloud.uts.compareTo
import io.dcloud.uts.numberEquals

fun isSupported(): Boolean {
	return true
}

fun getPluginStatus(): String {
	return "ok:device-info:app-android"
}

/** AOSP stock: Settings.Secure.navigation_mode. -1 = unknown for other ROMs (do not treat as "not gesture"). */
fun getNavigationMode(): Number {
	return try {
		val activity = UTSAndroid.getUniActivity()
		if (activity == null) return -1
		if (activity.isFinishing || activity.isDestroyed) return -1
		val resolver = activity.contentResolver
		val oem = readOemGestureMode(resolver)
		// A vendor gesture flag wins over navigation_mode: if the vendor check returns 2 while
		// navigation_mode is 0, the result is 2.
		if (numberEquals(oem, 2)) return 2 // gesture
		val navigationMode = readSettingsInt(resolver, true, "navigation_mode")
		// values outside 0..2 are unknown → -1
		if (navigationMode >= 0 && navigationMode <= 2) return navigationMode
		-1
	} catch (error: Throwable) {
		-1
	}
}

fun getVirtualNavigationState(): Number {
	return try {
		// tappableElement insets need API 30, so older devices always report -1.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) return -1
		val activity = UTSAndroid.getUniActivity()
		if (activity == null) return -1
		if (activity.isFinishing || activity.isDestroyed) return -1
		val insets = activity.window.decorView.getRootWindowInsets()
		if (insets == null) return -1
		val tappable = insets.getInsets(WindowInsets.Type.tappableElement())
		// Navigation bar visible ⇒ tappable bottom > 0, otherwise 0.
		if (tappable.bottom > 0) 1 else 0
	} catch (error: Throwable) {
		-1
	}
}

fun extendContentUnderGestureBar(): Unit {
	try {
		val activity = UTSAndroid.getUniActivity()
		if (activity == null) return
		if (activity.isFinishing || activity.isDestroyed) return
		GestureBarEdgeAndroidNative.apply(activity)
	} catch (error: Throwable) {
		// Best-effort API; errors are ignored.
	}
}

/**
 * A missing key yields the -1 default passed to getInt rather than throwing, so callers see one
 * value for absent, unreadable and no-resolver cases.
 */
fun readSettingsInt(resolver: ContentResolver?, secure: Boolean, key: String): Number {
	if (resolver == null) return -1
	try {
		return if (secure) Settings.Secure.getInt(resolver, key, -1) else 
		Settings.Global.getInt(resolver, key, -1)
	} catch (error: Throwable) {
		return -1
	}
}

/** -1 unknown | 2 gesture (OEM side channel before standard nav mode). */
fun readOemGestureMode(resolver: ContentResolver?): Number {
	// Checks run in a fixed order and the first matching flag returns 2. Some accept any value of
	// 1 or more, others only exactly 1.
	val huaweiSimple = readSettingsInt(resolver, false, "force_fsg_nav_bar")
	if (numberEquals(huaweiSimple, 1)) return 2

	val vivoV2 = readSettingsInt(resolver, true, "navigation_gesture_on")
	if (vivoV2 >= 1) return 2

	val oppo = readSettingsInt(resolver, true, "hide_navigationbar_enable")
	if (oppo >= 1) return 2

	val xiaomi = readSettingsInt(resolver, false, "navigationbar_is_min")
	if (numberEquals(xiaomi, 1)) return 2

	// Huawei gesture navigation
	val huaweiEmui = readSettingsInt(resolver, true, "secure_gesture_navigation")
	if (numberEquals(huaweiEmui, 1)) return 2

	return -1
}
