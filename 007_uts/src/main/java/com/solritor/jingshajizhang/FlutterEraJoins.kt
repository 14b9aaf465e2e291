package com.solritor.jingshajizhang

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.Intent
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.plugin.common.BinaryMessenger
import uts.sdk.modules.autoBookkeeping.AutoBookkeepingAndroidNative
import uts.sdk.modules.autoBookkeeping.AutoBookkeepingCaptureFiles
import uts.sdk.modules.autoBookkeeping.AutoBookkeepingFloatingBallService
import uts.sdk.modules.autoBookkeeping.AutoBookkeepingMediaProjectionSession
import uts.sdk.modules.desktopWidget.IncomeExpenditureWidgetBridge

/*
 * The same-package names MainActivity, MyApplication and ActivityLifecycleTracker call, handing on
 * to the auto-bookkeeping and desktop-widget classes that now do each job.
 */

/**
 * Whether the app is in the foreground, as the activity tracker reports it; entering and leaving
 * are passed on to auto bookkeeping (its watch notification). refresh takes the latest report as
 * the active state, which keeps the floating ball when the host activity goes.
 */
object BillRules {
	private var app: Application? = null
	private var foreground = false
	private var active = false

	fun initialize(app: Application) {
		this.app = app
		init()
	}

	fun init() = refresh()

	fun refresh() {
		active = foreground
	}

	fun isActive(): Boolean = active

	fun onForeground() = changed(true)

	fun onBackground() = changed(false)

	private fun changed(inForeground: Boolean) {
		foreground = inForeground
		app?.let { AutoBookkeepingAndroidNative.onAppForegroundChanged(it, inForeground) }
	}
}

/** The engine the capture results go to, and the capture waiting for Flutter. */
object FlushGate {
	@JvmStatic
	var engine: FlutterEngine? = null

	@JvmStatic
	fun clearPending(context: Context) = AutoBookkeepingCaptureFiles.delete(AutoBookkeepingCaptureFiles.takePending(context))

	fun takePendingCapture(context: Context): String? = AutoBookkeepingCaptureFiles.takePending(context)

	fun resumePendingCapture(context: Context): Boolean = AutoBookkeepingMediaProjectionSession.capture(context)
}

class FloatingBallService private constructor() {
	companion object {
		/** The service always shows the ball. */
		fun start(context: Context, showBall: Boolean): Boolean = AutoBookkeepingFloatingBallService.start(context)

		fun stop(context: Context): Boolean = AutoBookkeepingFloatingBallService.stop(context)

		/** The host is gone: the ball goes too, and the user's choice stays for a later restore. */
		fun onHostFinished(context: Context) {
			context.stopService(Intent(context, AutoBookkeepingFloatingBallService::class.java))
		}
	}
}

class AutoBookkeepingA11yService private constructor() {
	companion object {
		fun needsReconnect(context: Context): Boolean = AutoBookkeepingAndroidNative.isAccessibilityRecoveryRequired(context)

		fun isEnabled(context: Context): Boolean = AutoBookkeepingAndroidNative.isAccessibilitySettingEnabled(context)

		fun openSettings(context: Context): Boolean = AutoBookkeepingAndroidNative.openAccessibilitySettings(context)
	}
}

object A11yStatus {
	fun isConnected(): Boolean = AutoBookkeepingAndroidNative.isAccessibilityServiceConnected()
}

object RemoteRules {
	fun setRules(context: Context, json: String?): Boolean = json != null && AutoBookkeepingAndroidNative.setRemoteRules(context, json)
}

object WidgetSupport {
	fun isEnabled(context: Context): Boolean = IncomeExpenditureWidgetBridge.hasSnapshot(context)
}

/**
 * The install listener's switch: on with consent, off when consent is withdrawn. Its channel
 * name is not in the code, so it registers none.
 */
object InstalledAppInstallListener {
	var isListening = false
		private set

	fun registerChannels(messenger: BinaryMessenger, activity: Activity) {
	}

	fun ensureStarted(context: Context) {
		isListening = PrivacyConsent.isAccepted(context)
	}

	fun onActivityResumed(activity: Activity) = ensureStarted(activity)

	fun stopListening(context: Context) {
		isListening = false
	}
}
