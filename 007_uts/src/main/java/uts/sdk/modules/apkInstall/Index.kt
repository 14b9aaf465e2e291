/*
 * Top-level functions the bridge calls. Each one takes the Activity from UTSAndroid.uniActivity,
 * checks its input, and hands the work to ApkInstallAndroidNative.
 */
package uts.sdk.modules.apkInstall

import android.app.Activity

import io.dcloud.uts.UTSAndroid

fun isSupported(): Boolean {
	return UTSAndroid.uniActivity != null
}

fun getPluginStatus(): String {
	return if (isSupported()) {
		"ready:apk-install:app-android"
	} else {
		"context_unavailable:apk-install:app-android"
	}
}

fun canRequestPackageInstalls(): Boolean {
	// With no Activity this function answers true, while the other functions answer false.
	val activity: Activity = UTSAndroid.uniActivity ?: return true
	return ApkInstallAndroidNative.canRequestPackageInstalls(activity)
}

fun openInstallPermissionSettings(): Boolean {
	val activity: Activity = UTSAndroid.uniActivity ?: return false
	return ApkInstallAndroidNative.openInstallPermissionSettings(activity)
}

fun installApk(filePath: String): Boolean {
	val activity: Activity = UTSAndroid.uniActivity ?: return false
	// An empty path is rejected here, before any file access.
	if (filePath.isEmpty()) {
		return false
	}
	return ApkInstallAndroidNative.installApk(activity, filePath)
}

fun openLocalVideo(filePath: String): Boolean {
	val activity: Activity = UTSAndroid.uniActivity ?: return false
	if (filePath.isEmpty()) {
		return false
	}
	return ApkInstallAndroidNative.openLocalVideo(activity, filePath)
}
