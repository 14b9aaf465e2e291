/*
 * Launches the system location settings screen from the current activity and reports whether it
 * started.
 */
package uts.sdk.modules.systemLocationSettings

import android.content.Intent
import io.dcloud.uts.UTSAndroid

fun openSystemLocationSettings(): Boolean {
	// With no activity available the result is false.
	return UTSAndroid.getUniActivity()?.let { activity ->
		try {
			activity.startActivity(
				Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS).apply {
					addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
				}
			)
			true
		} catch (e: Throwable) {
			false
		}
	} ?: false
}
