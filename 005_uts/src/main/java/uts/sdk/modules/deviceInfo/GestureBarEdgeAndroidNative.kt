/*
 * Lets content draw beneath a transparent navigation bar: decor fitting (API 30+) and contrast
 * enforcement (API 29+) are switched off, returning early without a window.
 */
package uts.sdk.modules.deviceInfo

import android.app.Activity
import android.os.Build
import android.view.Window

object GestureBarEdgeAndroidNative {
	fun apply(activity: Activity) {
		val window: Window = activity.window ?: return
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
			window.setDecorFitsSystemWindows(false)
		}
		@Suppress("DEPRECATION")
		window.navigationBarColor = 0 // Color.TRANSPARENT
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
			window.isNavigationBarContrastEnforced = false
		}
	}
}
