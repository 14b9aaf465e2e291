package uts.sdk.modules.appMoveToBackground

import io.dcloud.uts.UTSAndroid

/** 仅 Android：挂起整个 App（HOME）。 */
fun moveAppToBackground() {
	// No live activity means no-op; the move happens later on the main looper.
	val activity = UTSAndroid.getUniActivity()
	if (activity == null || activity.isDestroyed) {
		return
	}
	AppMoveToBackgroundNative.move(activity)
}
